/*
 * Lists the files under a backup location as entries for a backup, walking folders depth-first and
 * building each entry's relative path from the prefixes of the folders above it. getContents hands
 * out a FolderIterable, and each iterator it makes keeps its own stack of folders still to visit.
 * hasNext does all the work: it either finds the next eligible file in the current folder or pops
 * a folder, lists it and yields the folder itself. next only hands over the entry that hasNext
 * staged.
 */
package jetbrains.charisma.maintenance.database

import java.io.File
import java.util.Deque
import java.util.LinkedList

import jetbrains.exodus.backup.BackupStrategy
import jetbrains.exodus.backup.VirtualFileDescriptor
import jetbrains.exodus.util.IOUtil

import mu.KLogging

open class FolderBackupStrategy @JvmOverloads constructor(private val location: File, private val treePrefix: String = "") : BackupStrategy() {
    companion object : KLogging() {
        /**
         * Files whose names end with this extension are never yielded.
         */
        private const val lockExtension = ".lck"
    }

    /**
     * Errors reported to this strategy are ignored.
     */
    override fun onError(throwable: Throwable) {}
    /**
     * A missing location yields no entries rather than failing.
     */
    override fun getContents(): Iterable<VirtualFileDescriptor> =
        if (location.exists()) FolderIterable() else emptyList()

    /**
     * Subclasses can return true so that unreadable entries are logged and skipped instead of
     * stopping the walk with IllegalStateException.
     */
    open fun canSkipInaccesibleFiles() = false

    inner class FolderIterable : Iterable<VirtualFileDescriptor> {

        override fun iterator(): Iterator<VirtualFileDescriptor> {
            // Used as a stack: push and pop both work at the head, so the newest folder is listed
            // next (depth-first).
            val queue: Deque<FileDescriptor> = LinkedList()
            queue.add(FileDescriptor(location, treePrefix))
            return object : Iterator<VirtualFileDescriptor> {
                private var i: Int = 0
                private var n: Int = 0
                private lateinit var files: Array<File>
                // The entry staged by hasNext; it stays non-null until next takes it, so repeated
                // hasNext calls do not advance.
                private var nextPair: FileDescriptor? = null
                // Relative path of the folder being listed; it is set together with files, so it
                // is non-null once i < n can hold.
                private var currentPrefix: String? = null

                override fun hasNext(): Boolean {
                    if (nextPair != null) {
                        return true
                    }
                    while (i < n) {
                        val f = files[i++]
                        if (!f.canRead()) {
                            val message = "Insufficient permissions to read ${f.absolutePath}"
                            if (canSkipInaccesibleFiles()) {
                                logger.warn("$message, skipping")
                                continue
                            } else {
                                throw IllegalStateException(message)
                            }
                        }

                        val name = f.name

                        // A folder named textindex is not descended into; it goes through the
                        // length and lock-name checks below and, if it passes, is yielded as one
                        // entry. Example: with treePrefix "" a folder "blobs" is pushed with path
                        // "blobs" plus the separator.
                        if (f.isDirectory &&  f.name != "textindex") {
                            queue.push(FileDescriptor(f, currentPrefix + name + File.separator))
                            continue
                        } else if (f.length() == 0L) {
                            continue
                        } else if (name.endsWith(lockExtension)) {
                            continue
                        }

                        nextPair = FileDescriptor(f, currentPrefix!!)
                        return true
                    }
                    if (queue.isEmpty()) {
                        return false
                    } else {
                        val pair = queue.pop()
                        files = IOUtil.listFiles(pair.file)
                        currentPrefix = pair.path
                        i = 0
                        n = files.size
                        // The popped folder itself is yielded before its children, so the root
                        // comes first with path treePrefix.
                        nextPair = pair
                        return true
                    }
                }

                override fun next(): VirtualFileDescriptor {
                    if (!hasNext()) {
                        throw NoSuchElementException()
                    }
                    val result = nextPair!!
                    // Clearing the staged entry makes the next hasNext call move on.
                    nextPair = null
                    return result
                }
            }
        }
    }
}
