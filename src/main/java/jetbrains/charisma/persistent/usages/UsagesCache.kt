/*
 * Maps a packed key of entity id and project id to a reference count, guarded by a single
 * ReentrantLock. The object is its own lock handle: lock() acquires and returns this, and close()
 * releases, so lock().use { } brackets a critical section. The Unsafe method expects the caller to
 * hold the lock already.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import java.io.Closeable
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class UsagesCache : Closeable {

    private val theCache = LongHashMap<CountRef>()
    private val lock: Lock = ReentrantLock()


    fun lock(): Closeable {
        lock.lock()
        return this
    }

    fun addUsage(localId: Long, projectId: Long) {
        lock().use {
            addUsageUnsafe(localId, projectId)
        }
    }

    fun addUsageUnsafe(localId: Long, projectId: Long) {
        theCache.getOrPut(key(localId, projectId)) { CountRef() }.count += 1
    }

    fun removeUsage(localId: Long, projectId: Long): Unit? {
        return lock().use {
            val key = key(localId, projectId)
            theCache.get(key)?.let {
                // A count reaching zero drops its entry, so getUsage yields null rather than 0 for
                // an unused pair; a missing key does nothing and returns null.
                if (--it.count == 0) {
                    theCache.remove(key)
                }
            }
        }
    }

    fun getUsage(localId: Long, projectId: Long): Int? {
        return lock().use {
            theCache.get(key(localId, projectId))?.count
        }
    }

    override fun close() {
        lock.unlock()
    }

    // low 36 bits hold the entity id, the bits above hold the project id
    private fun key(localId: Long, projectId: Long): Long {
        // Example: localId 5 and projectId 2 give (2 shl 36) or 5 = 137438953477.
        return (localId and 0xFFFFFFFFFL) or (projectId shl 36)
    }

    private class CountRef(var count: Int = 0)
}
