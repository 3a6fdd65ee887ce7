/*
 * Copies each issue comment's raw permittedGroup_id value into a permittedGroup_parent link to the
 * group entity with that id. The loop works on the persistent store directly, through one store
 * transaction that walks every entity of the comment type. Only after that transaction returns
 * does a separate transient-store transaction record the refactoring as applied.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring
import mu.KLogging

class RefactoringMakeCommentPermittedGroupBidir : XdRefactoring() {
    // Part 1 should be processed without transaction

    override fun requireTnx(): Boolean {
        return false
    }

    override fun apply(meta: XdApplicationMetaData) {
        // Supplies the entity type ids for comments and groups; the cast throws if the bean under
        // this name is not a YouTrackQueryEngine.
        val queryEngine = ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine

        // Part 1: set CommentEntity#permittedGroup_parent_id according to Entity#permittedGroup_id
        persistentEntityStore.executeInTransaction { txn ->
            for (comment in EntitiesOfTypeIterable(txn as PersistentStoreTransaction, queryEngine._issueCommentType())) {
                // Reads the stored property as it is, without going through a typed model.
                val permittedGroupId = queryEngine.get<Any?>(comment!!, "permittedGroup_id")
                // Only a Long value makes a link; a null or any other type skips the comment and
                // leaves its permittedGroup_parent unset.
                if (permittedGroupId is Long) {
                    // The id is rebuilt from the group type id and the stored number, so a stored
                    // 42 points at group entity 42.
                    comment.setLink("permittedGroup_parent", txn.getEntity(PersistentEntityId(queryEngine._groupType(), permittedGroupId)))
                }
            }
        }

        // Mark as applied in a separate transient session
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            // Reached only if the store transaction above returned without throwing, so a failed
            // copy is never marked applied.
            markApplied()
        }
    }

    override val name: String get() {
        return "jetbrains.charisma.refactoring.RefactoringMakeCommentPermittedGroupBidir"
    }

    companion object : KLogging()
}
