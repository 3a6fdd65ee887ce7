/*
 * Sharing-settings entity owned by a watch folder through one of two parent links and optionally
 * tied to one user group.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.smartui.watchFolder.SharingSettingImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdParent

open class XdSharingSettings(entity: Entity) : XdEntity(entity) {

    var watchFolder: XdWatchFolder by xdParent(XdWatchFolder::sharingSetting)
    /**
     * Stored under the database property name watchFolder_update instead of the Kotlin property
     * name.
     */
    var watchFolderUpdate: XdWatchFolder by xdParent(XdWatchFolder::updateShareSetting, dbPropertyName = "watchFolder_update")
    /**
     * Deleting the linked user group also deletes this settings entity.
     */
    var userGroup: XdUserGroup? by xdLink0_1(XdUserGroup::sharedFolderSettings, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Entity type that pairs this class with the legacy SharingSettingImpl.
     */
    companion object : XdLegacyEntityType<SharingSettingImpl, XdSharingSettings>()
}
