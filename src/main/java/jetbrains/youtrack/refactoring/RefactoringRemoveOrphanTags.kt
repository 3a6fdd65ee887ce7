/*
 * Finds issue tags with no owner, detaches each from every issue that carries it, and deletes it.
 * The refactoring is marked applied once all such tags are handled.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe

import mu.KLogging

open class RefactoringRemoveOrphanTags : XdRefactoring() {

    companion object : KLogging()

    override fun apply() {
        /**
         * Orphans are gathered into a set first, so the scan over all tags ends before the removal
         * pass starts changing tags.
         */
        val toRemove = HashSet<XdIssueTag>()
        XdIssueTag.all().asSequence().forEach { tag ->
            if (tag.getSafe(XdIssueTag::owner) == null) {
                toRemove.add(tag)
            }
        }

        toRemove.forEach { tag ->
            logger.warn { "Remove tag ${tag.getSafe(XdIssueTag::name)}" }
            XdIssue.query(
                XdIssue::tags.contains(XdIssue::class, tag)
            ).processInBatchesReducingSequence("Processed %d issues") { issue ->
                issue.tags.remove(tag)
            }
            tag.delete()
            // Flushes after each tag, so every tag's unlinking and deletion is persisted before
            // the next tag is processed.
            jetbrains.youtrack.core.legacy.flush()
        }

        markApplied()
    }
}
