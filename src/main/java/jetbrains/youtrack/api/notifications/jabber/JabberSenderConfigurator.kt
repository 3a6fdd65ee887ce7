package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.JabberConfiguration

/**
 * Creates Jabber services and connects them with given settings.
 */
interface JabberSenderConfigurator {
    fun create(): YoutrackJabberService

    fun configure(service: YoutrackJabberService, config: JabberConfiguration, reconnect: Boolean)

    fun disconnect(service: YoutrackJabberService)
}
