/*
 * Adds the reverse securedAttachments link on each group for every attachment that names that
 * group through permittedGroup. requireTnx returns false, so apply opens its own entity-store
 * transaction for the pass and afterwards marks itself applied in a transient-store transaction.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.StoreTransactionalExecutable
import jetbrains.exodus.entitystore.iterate.EntitiesWithLinkIterable
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring
import mu.KLogging

class RefactoringMakeAttachmentPermittedGroupBidir : XdRefactoring() {
    companion object : KLogging()

    override fun requireTnx(): Boolean = false
    override fun apply(meta: XdApplicationMetaData) {
        val engine = ServiceLocator.getBean("queryEngine") as QueryEngine as YouTrackQueryEngine

        // add the reverse securedAttachments link for every attachment's permittedGroup link
        persistentEntityStore.executeInTransaction(object : StoreTransactionalExecutable {
            override fun execute(storeTransaction: StoreTransaction) {
                val txn = storeTransaction as PersistentStoreTransaction
                var attachment: Entity
                // Only attachments with at least one permittedGroup link are iterated. Unlike the
                // issue repair, existing securedAttachments links are not cleared first, so this
                // pass only adds links.
                val iterator = EntitiesWithLinkIterable(txn, engine._issueAttachmentType(), engine._permittedGroupLinkId()).iterator()
                while (iterator.hasNext()) {
                    attachment = iterator.next()
                    // For example, an attachment restricted to groups G1 and G2 is added to the
                    // securedAttachments of both G1 and G2.
                    attachment.getLinks("permittedGroup").forEach { it.addLink("securedAttachments", attachment) }
                }
            }
        })
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            markApplied()
        }
    }

    override val name get() = "jetbrains.charisma.refactoring.RefactoringMakeAttachmentPermittedGroupBidir"
}
