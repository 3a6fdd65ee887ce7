/*
 * When a JVM system property is true, submits a maintenance job, unless one with this name is
 * already present. In one transaction, the job pages through watch folders shared with users or
 * groups, 500 at a time. It clears the sharing of each folder whose owner lacks
 * SHARE_WATCH_FOLDER.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.api.scheduling.maintenanceJobContainer
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import mu.KLogging

open class RefactoringFixPublicWatchFolders : XdRefactoring() {

    companion object : KLogging()

    /**
     * Boolean.getBoolean reads a system property and is true only for the string true in any
     * letter case.
     */
    override fun shouldApply(): Boolean = java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.refactoringFixPublicTags")

    override fun apply() {
        maintenanceJobContainer.submitJobIfAbsent("RefactoringFixPublicWatchFolders") {
            transactional {
                var skip = 0
                val top = 500
                var goOn = true
                // Cleared folders drop out of the query, so skip counts only the folders still
                // matching, and the loop ends at the first empty page. Example: if 480 of 500 are
                // cleared, skip becomes 20 and the next query drops those 20.
                while (goOn) {
                    goOn = false
                    // folders shared with anyone: non-empty group or user read permissions
                    val tags = XdWatchFolder.query(
                            XdWatchFolder::permittedReadUserGroups.isNotEmpty() or XdWatchFolder::permittedReadUsers.isNotEmpty())
                            .drop(skip)
                            .take(top)
                            .toList()
                    tags.forEach {
                        goOn = true
                        if (!fixFolder(it)) {
                            skip += 1
                        }
                    }
                    flush()
                }
            }
        }
    }

    /**
     * This returns true only when it cleared both lists. An owner holding the permission, or any
     * exception, leaves the folder matching, so the caller skips it from then on.
     */
    private fun fixFolder(folder: XdWatchFolder): Boolean {
        try {
            if (!security.hasPermission(folder.owner, Permission.SHARE_WATCH_FOLDER)) {
                logger.info("Fix folder ${folder.name} of user ${folder.owner.login}")
                folder.permittedReadUserGroups.clear()
                folder.permittedReadUsers.clear()
                return true
            }
        } catch (ex: Exception) {
            logger.warn("Can't fix folder ${folder.xdId}", ex)
        }
        return false
    }
}
