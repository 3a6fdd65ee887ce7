/*
 * Copies each non-draft issue's first non-draft link, over the association of the link prototype
 * found under "Subtask", into that issue's parent link. All (issue, parent) local-id pairs are
 * collected in one read-only transaction. They are then written in exclusive transactions of at
 * most 10,000 pairs each, rebuilding entities from the issue type id and the stored local ids. If
 * no such prototype is found, nothing is written, but the refactoring is still marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.links.persistent.IssueLinkPrototypeImpl
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.toXd
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import mu.KLogging
import kotlin.math.min

class RefactoringFixIssueParent : XdRefactoring() {

    override fun apply() {
        // getAssociationName(false) is called with the prototype as receiver; a null at any step
        // leaves the name null and skips the whole copy.
        val parentAssociationName = IssueLinkPrototypeImpl.find("Subtask")?.toXd<XdIssueLinkPrototype>()?.let {
            with(it) {
                getAssociationName(false)
            }
        }

        parentAssociationName?.let { parentAssocName ->

            val issueType = XdIssue.entityType

            val draftOwnerLink = XdIssue::draftOwner.getDBName(XdIssue::class.entityType)
            val issueParentLink = XdIssue::parent.getDBName(XdIssue::class.entityType)

            val store = getPersistentEntityStore()
            // The numeric type id is read once, so the write loop can build entity ids straight
            // from the collected local ids.
            val issueTypeId = store.computeInReadonlyTransaction {
                store.getEntityTypeId(issueType)
            }

            // Pairs of (issue local id, parent local id), drafts excluded on both sides
            val issues = store.computeInReadonlyTransaction { txn ->
                val result = mutableListOf<Pair<Long, Long>>()
                txn.getAll(issueType).forEach { issue ->
                    if (issue.getLink(draftOwnerLink) == null) {
                        val links = issue.getLinks(parentAssocName)
                        if (!links.isEmpty) {
                            // Only the first non-draft target is kept, so an issue with several
                            // such links gets one parent, and an issue whose targets are all
                            // drafts is skipped.
                            links.firstOrNull { it.getLink(draftOwnerLink) == null }?.let { link ->
                                result.add(issue.id.localId to link.id.localId)
                            }
                        }
                    }
                }
                result
            }

            var processed = 0

            while (processed < issues.size) {
                store.executeInExclusiveTransaction {
                    // With 25,000 pairs this makes three transactions of 10,000, 10,000 and 5,000;
                    // processed advances inside the inner loop, so the outer condition and the log
                    // line see the running count.
                    for (i in 0 until min(10_000, issues.size - processed)) {
                        val (issueId, parentId) = issues[processed++]
                        val issue = PersistentEntity(store, PersistentEntityId(issueTypeId, issueId))
                        val parent = PersistentEntity(store, PersistentEntityId(issueTypeId, parentId))
                        issue.setLink(issueParentLink, parent)
                    }
                }
                logger.info("Issues processed: $processed of ${issues.size}")
            }
        }
        markApplied()
    }

    companion object : KLogging()
}
