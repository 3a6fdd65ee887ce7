/*
 * Retires the SharingSetting entity type. First, on each watch folder, the sharingSetting and
 * updateShareSetting links are cut, together with each setting's entry in its user group's
 * sharedFolderSettings. Then all remaining SharingSetting entities are deleted through the raw
 * persistent store. Finally the type is dropped from the transient store.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdWatchFolder

class RefactoringDeleteSharingSettings : XdRefactoring() {
    override fun apply() {
        processInBatches(XdWatchFolder.all(), "processed %d sharing settings") { folder ->
            folder.entity.getLink("sharingSetting")?.let { sharingSetting ->
                sharingSetting.getLink("userGroup")?.deleteLink("sharedFolderSettings", sharingSetting)
                folder.entity.deleteLink("sharingSetting", sharingSetting)
            }
            folder.entity.getLink("updateShareSetting")?.let { updateShareSetting ->
                updateShareSetting.getLink("userGroup")?.deleteLink("sharedFolderSettings", updateShareSetting)
                folder.entity.deleteLink("updateShareSetting", updateShareSetting)
            }
        }
        // This also removes SharingSetting entities that no watch folder linked to.
        persistentEntityStore.executeInTransaction { txn ->
            txn.getAll("SharingSetting").asSequence().forEach {
                it.delete()
            }
        }
        // Runs only after every entity of the type has been deleted.
        transientEntityStore.deleteEntityTypeRefactoring("SharingSetting")
        markApplied()
    }
}
