/*
 * Backs the REST notifications switch with the persistent notifications config entity, so admins
 * can read and change whether REST notifications are enabled.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import jetbrains.gap.resource.SecondarySerializer

@SecondarySerializer
class PersistentNotificationsSettings : DatabaseEntity() {
    override val xdEntity: XdNotificationsConfig by entityDelegate()

    /**
     * Stored under the entity field enableRestNotifications, not under the property's own name.
     */
    var isEnabled: Boolean by boolean().by("enableRestNotifications")

    override fun updateFrom(that: Entity) {
        // Only isEnabled is copied from the incoming entity; nothing else here can be updated.
        apply(that, PersistentNotificationsSettings::isEnabled)
    }

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    override fun isAccessible(): Boolean = true
}
