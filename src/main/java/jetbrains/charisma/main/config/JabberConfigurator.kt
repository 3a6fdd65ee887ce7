/*
 * Configures the Jabber sender from stored notification settings. Unless storage is read-only,
 * configure first adjusts those settings for hosted or standalone installs. It then passes the
 * resulting configuration to the sender. fixHosted and fixStandalone change the same entity that
 * config reads, so they must run before config is taken.
 */
package jetbrains.charisma.main.config

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.api.notifications.jabber.JabberSenderConfigurator
import jetbrains.youtrack.api.notifications.jabber.YoutrackJabberService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.isYoutrackHosted
import org.springframework.stereotype.Service

@LocalScoped
@Service("youtrackJabberConfigurator")
class JabberConfigurator(
    private val jabber: JabberSenderConfigurator,
    private val jabberService: YoutrackJabberService
) : YoutrackConfigurator {

    /**
     * A new wrapper is built on each read and holds no snapshot, so it always reflects the current
     * stored values.
     */
    private val delegatedConfig get() = DelegatedJabberConfiguration(xdNotificationsConfig)

    val config: JabberConfiguration
        get() = if (xdNotificationsConfig.defaultJabber) {
            // With defaultJabber set but no restored default configuration (null), this falls back
            // to the stored settings.
            notificationSettingsRestorers.defaultJabberConfiguration ?: delegatedConfig
        } else {
            delegatedConfig
        }

    override fun configure() {
        if (!isReadonly) {
            if (isYoutrackHosted) {
                fixHosted()
            } else {
                fixStandalone()
            }
        }

        // Runs even when read-only, so the stored settings are used as they stand.
        jabber.configure(jabberService, config, true)
    }

    private fun fixHosted() {
        val config = xdNotificationsConfig
        // When the stored server equals the first-key parameter value, the install switches to
        // default Jabber and its own server and credentials are cleared.
        if (config.jabberServer == ConfigurationParameter.getParameter(ConfigurationParameter.JABBER_SERVER.key[0])) {
            config.defaultJabber = true
            config.jabberServer = null
            config.jabberLogin = null
            config.jabberPassword = null
        }
    }

    private fun fixStandalone() {
        val config = xdNotificationsConfig
        // Outside hosted installs default Jabber is switched off, together with Jabber itself.
        if (config.defaultJabber) {
            config.defaultJabber = false
            config.enableJabber = false
            config.jabberServer = null
            config.jabberLogin = null
            config.jabberPassword = null
        }
    }
}
