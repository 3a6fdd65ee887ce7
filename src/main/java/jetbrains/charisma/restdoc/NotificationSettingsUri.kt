/*
 * Returns a constant sample URI whose fields query selects the email settings' enabled flag,
 * sender and reply-to.
 */
package jetbrains.charisma.restdoc

internal object NotificationSettingsUri : (() -> kotlin.String) {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/notificationSettings?fields=emailSettings(isEnabled,from,replyTo)"
    }
}
