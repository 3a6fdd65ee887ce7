package jetbrains.youtrack.notifications

import jetbrains.youtrack.api.notifications.NotificationProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

/**
 * No notification templates come with the application: a template's text is its own id, as the localizer gives a
 * message's key when no bundle holds it.
 */
@Component("notificationProvider")
class NotificationProviderImpl : NotificationProvider {
    override fun getTestMessage(recipient: XdUser, baseUrl: String?, templateId: String?): String = templateId.orEmpty()
}
