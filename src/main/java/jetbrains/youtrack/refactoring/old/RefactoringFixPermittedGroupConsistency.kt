/*
 * Rebuilds the group-side securedIssues links so they mirror the issue-side permittedGroup links
 * exactly. requireTnx returns false, so apply drives the entity store itself. A first transaction
 * clears securedIssues on every group, and a second walks the issues that carry a permittedGroup
 * link and adds each issue back to its groups. Only then is the refactoring marked applied, in a
 * separate transient-store transaction.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.StoreTransactionalExecutable
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntitiesWithLinkIterable
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring

class RefactoringFixPermittedGroupConsistency : XdRefactoring() {

    override fun requireTnx(): Boolean = false

    override fun apply(meta: XdApplicationMetaData) {
        val engine = ServiceLocator.getBean("queryEngine") as QueryEngine as YouTrackQueryEngine

        // drop all securedIssues links, then rebuild them from the issues' permittedGroup links
        persistentEntityStore.executeInTransaction(object : StoreTransactionalExecutable {
            override fun execute(storeTransaction: StoreTransaction) {
                val txn = storeTransaction as PersistentStoreTransaction
                // Clearing must come before rebuilding, otherwise stale links to issues that lost
                // a group would survive; this transaction commits on its own before the rebuild
                // starts.
                for (group in EntitiesOfTypeIterable(txn, engine._groupType()))
                    group.deleteLinks("securedIssues")
            }
        })
        persistentEntityStore.executeInTransaction(object : StoreTransactionalExecutable {
            override fun execute(storeTransaction: StoreTransaction) {
                val txn = storeTransaction as PersistentStoreTransaction
                var issue: Entity
                val iterator = EntitiesWithLinkIterable(txn, engine._issueType(), engine._permittedGroupLinkId()).iterator()
                while (iterator.hasNext()) {
                    issue = iterator.next()
                    // An issue permitted to groups A and B is added to the securedIssues of both A
                    // and B, while a group that no issue points at is left with no securedIssues
                    // links.
                    issue.getLinks("permittedGroup").forEach { it.addLink("securedIssues", issue) }
                }
            }
        })
        // With no surrounding transaction, markApplied needs its own, and because it runs last, an
        // exception in either store pass leaves the refactoring unmarked.
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            markApplied()
        }
    }

    override val name get() = "jetbrains.charisma.refactoring.RefactoringFixPermittedGroupConsistency"
}
