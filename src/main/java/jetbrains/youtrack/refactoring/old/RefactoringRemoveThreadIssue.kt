/*
 * Strips the thread structure from every issue comment. Inside one store transaction it deletes
 * all of each comment's targets under the link names replies, comment and threadIssue. Comments
 * without such links are left as they were. A separate transient transaction then marks the
 * refactoring applied.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring

class RefactoringRemoveThreadIssue : XdRefactoring() {
    /**
     * False lets apply open its own store transaction instead of running inside one.
     */
    override fun requireTnx(): Boolean {
        return false
    }

    override fun apply(meta: XdApplicationMetaData) {
        // Needed only for the comment entity type id used in the loop.
        val queryEngine = ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine

        // Drop thread links of all comments directly in the persistent store
        persistentEntityStore.executeInTransaction { txn ->
            for (comment in EntitiesOfTypeIterable(txn as PersistentStoreTransaction, queryEngine._issueCommentType())) {
                // Each call removes every target under that link name, so a comment with several
                // replies loses all of them.
                comment.deleteLinks("replies");
                comment.deleteLinks("comment");
                comment.deleteLinks("threadIssue");
            }
        }

        // Mark as applied in a separate transient session
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            // Runs only after the store transaction returned without throwing.
            markApplied()
        }
    }

    override val name: String get() {
        return "jetbrains.charisma.refactoring.RefactoringRemoveThreadIssue"
    }
}
