/*
 * Adapts a notification settings entity to the EmailConfiguration interface that the mail code
 * reads. It keeps no copy or cache of its own, so a value saved to the entity shows on the next
 * read.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.ssl.XdStorageEntry

/**
 * Each property reads the wrapped entity on every access, like DelegatedJabberConfiguration.
 */
class DelegatedEmailConfiguration(private val xdNotificationsConfig: XdNotificationsConfig) : EmailConfiguration {
    override val smtpHost: String?
        get() = xdNotificationsConfig.smtpHost
    /**
     * The port comes back as the entity holds it, and no default is put in here.
     */
    override val smtpPort: Int
        get() = xdNotificationsConfig.smtpPort
    override val smtpAnonymous: Boolean
        get() = xdNotificationsConfig.smtpAnonymous
    override val smtpLogin: String?
        get() = xdNotificationsConfig.smtpLogin
    override val smtpPassword: String?
        get() = xdNotificationsConfig.smtpPassword
    override val mailProtocol: XdMailSendProtocol?
        get() = xdNotificationsConfig.mailProtocol
    override val smtpFrom: String?
        get() = xdNotificationsConfig.smtpFrom
    override val smtpEnvelopeFrom: String?
        get() = xdNotificationsConfig.smtpEnvelopeFrom
    /**
     * The key entry is null when the entity has none.
     */
    override val sslKey: XdStorageEntry?
        get() = xdNotificationsConfig.sslKey
}
