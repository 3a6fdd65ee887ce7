package jetbrains.youtrack.api.notifications

/**
 * Supplies default notification settings and puts them back in place.
 */
interface NotificationSettingsRestorer {
    val defaultEmailConfiguration: EmailConfiguration?

    fun restoreSmtp()

    val defaultJabberConfiguration: JabberConfiguration?

    fun restoreJabber()
}
