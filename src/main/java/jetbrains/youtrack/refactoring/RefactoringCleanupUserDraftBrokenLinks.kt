/*
 * Removes draft-issue links from users when the linked entity no longer exists. Users with drafts
 * are scanned in batches. For each link target, its last version is read from the underlying
 * persistent store within the current transaction.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.getDBName

class RefactoringCleanupUserDraftBrokenLinks : XdRefactoring() {
    override fun apply() {
        // This is the database link name of the draft property, needed by the raw getLinks and
        // deleteLink calls.
        val dbProperty = XdUser::draftIssues.getDBName()
        val store = transientEntityStore.persistentStore as PersistentEntityStoreImpl
        processInBatches(XdUser.filter { isNotEmpty(it.draftIssues) }, "processed %d users with drafts") {
            run {
                val tx = persistentEntityStore.currentTransaction as PersistentStoreTransaction
                // Links are copied to a list first because links are deleted while looping.
                it.entity.getLinks(dbProperty).toList().forEach { issue ->
                    // a negative last version means the linked entity no longer exists
                    if (store.getLastVersion(tx, issue.id) < 0) {
                        it.entity.deleteLink(dbProperty, issue.id)
                    }
                }
            }
        }
        markApplied()
    }
}
