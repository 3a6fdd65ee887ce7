package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Renders notification texts from templates.
 */
interface NotificationProvider {
    /**
     * The text of the template [templateId] rendered for [recipient], with links under [baseUrl].
     */
    fun getTestMessage(recipient: XdUser, baseUrl: String?, templateId: String?): String
}
