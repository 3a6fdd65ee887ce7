/*
 * Exposes email, jabber and REST notification settings as one singleton resource. An update is
 * passed on to each of the three parts in turn. Anyone can read it, but only holders of the
 * app-update admin permission can change it.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.update
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestPublic
class NotificationSettings : SingletonEntity() {
    val emailSettings: EmailSettings by readOnlyDelegate {
        EmailSettings()
    }.resource(EmailSettingsResourceFactory)

    val jabberSettings: JabberSettings by readOnlyDelegate {
        JabberSettings()
    }.resource(JabberSettingsResourceFactory)

    @RestInternal
    val restSettings: PersistentNotificationsSettings by readOnlyDelegate {
        PersistentNotificationsSettings()
    }

    override fun updateFrom(that: Entity) {
        update(that, NotificationSettings::emailSettings)
        update(that, NotificationSettings::jabberSettings)
        update(that, NotificationSettings::restSettings)
    }

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    /**
     * Reading is open to every caller; only updates require the admin permission checked above.
     */
    override fun isAccessible(): Boolean = true
}
