/*
 * Deletes rotated log files and a fixed list of retired log files from the Log4j2 log folder. The
 * refactoring is marked applied even when the folder doesn't exist. Any throwable is logged and
 * swallowed, so a failure leaves the refactoring unapplied and it can run again.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.logging.Log4j2Factory
import mu.KLogging
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

class RefactoringCleanupOldLogFiles : XdRefactoring() {
    companion object : KLogging()

    private val obsoleteFiles = arrayOf(
        "notifications.log",
        "refactoring.log",
        "hub-remote.log"
    )

    override fun apply() {
        try {
            val folder = Paths.get(Log4j2Factory.getLogFolder())
            if (Files.exists(folder)) {
                val stream = Files.newDirectoryStream(folder)
                // Matches the whole path string ending in "log." plus digits, so "app.log.3" is
                // removed but "app.log" is kept.
                val logFiles = stream.use { s -> s.filter { (it.toString() matches (Regex("(.*)log\\.(\\d+)"))) } }
                val obsoletePaths = obsoleteFiles.map { File(folder.toFile(), it).toPath() }
                // The union removes duplicates, so a path matched both ways is deleted once.
                logFiles.union(obsoletePaths).forEach {
                    logger.info("Removing obsolete log file $it")
                    it.toFile().delete()
                }
            }
            markApplied()
        } catch (t: Throwable) {
            logger.error("Old log file cleanup failed", t)
        }
    }
}
