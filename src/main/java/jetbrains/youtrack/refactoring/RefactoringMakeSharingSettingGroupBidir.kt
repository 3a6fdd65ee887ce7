/*
 * A migration that fills in the reverse side of the SharingSetting-to-UserGroup link. It adds each
 * sharing setting to its group's sharedFolderSettings, working on raw entities by type and link
 * name.
 */
package jetbrains.youtrack.refactoring

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdApplicationMetaData

class RefactoringMakeSharingSettingGroupBidir: XdRefactoring() {
    override val name get() = "Convert SharingSetting.userGroup link to UserGroup to bidirectional"
    /**
     * Returns false because apply opens its own transactions below.
     */
    override fun requireTnx() = false

    override fun apply(meta: XdApplicationMetaData) {
        val userGroupLink = "userGroup"
        val sharedFolderSettingsLink = "sharedFolderSettings"
        persistentEntityStore.executeInTransaction { txn ->
            txn.getAll("SharingSetting").forEach { sharingSetting ->
                (sharingSetting.getLink(userGroupLink))?.let {
                    it.addLink(sharedFolderSettingsLink, sharingSetting)
                }
            }
        }
        // Marking the migration as applied runs only after the link transaction has finished,
        // inside its own transient-store transaction.
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy){
            markApplied()
        }
    }
}
