/*
 * Returns a fixed sample URI that requests the notification settings with only the listed email
 * settings fields.
 */
package jetbrains.charisma.restdoc

object NotificationSettingsGetSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/notificationSettings?fields=emailSettings(isEnabled,host,port,mailProtocol,anonymous,login,from,replyTo)"
    }
}
