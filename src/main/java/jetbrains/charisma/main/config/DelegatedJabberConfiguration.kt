/*
 * Presents the stored notification settings as a JabberConfiguration. Each getter reads the
 * wrapped XdNotificationsConfig on every access, so changes made to that entity afterwards show
 * through without rebuilding this object.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.ssl.XdStorageEntry

/**
 * Holds no copy of the settings, so the wrapped entity is the only source of every value returned
 * here.
 */
class DelegatedJabberConfiguration(private val xdNotificationsConfig: XdNotificationsConfig) : JabberConfiguration {

    override val jabberServiceName: String?
        get() = xdNotificationsConfig.jabberServiceName
    override val jabberServer: String?
        get() = xdNotificationsConfig.jabberServer
    override val jabberPort: Int
        get() = xdNotificationsConfig.jabberPort
    override val jabberLogin: String?
        get() = xdNotificationsConfig.jabberLogin
    override val jabberPassword: String?
        get() = xdNotificationsConfig.jabberPassword
    override val jabberLegacySSL: Boolean
        get() = xdNotificationsConfig.jabberLegacySSL
    override val jabberSslKey: XdStorageEntry?
        get() = xdNotificationsConfig.jabberSslKey
}
