/*
 * Deletes every issue tag named star0 and every tag owned by the user with login guest, logging
 * each removal, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringCleanupTags: XdRefactoring() {
    companion object: KLogging()

    private val star0TagName = "star0"
    override fun apply() {
        // The tags are collected into a list first, so their count can be logged before any
        // deletion.
        val star0Tags = XdIssueTag.filter { it.name eq star0TagName }.toList()

        logger.info("Removing ${star0Tags.size} star0 issue tags")

        star0Tags.forEach { it.delete() }

        XdIssueTag.filter { it.owner.login eq "guest" }.toList().forEach {
            logger.info("Removing tag ${it.name} owned by guest user")
            it.delete()
        }

        markApplied()
    }
}
