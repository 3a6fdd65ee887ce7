package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.ssl.XdStorageEntry

/**
 * The SMTP settings that the mail sender is configured from.
 */
interface EmailConfiguration {
    val smtpHost: String?
    val smtpPort: Int
    val smtpAnonymous: Boolean
    val smtpLogin: String?
    val smtpPassword: String?
    val mailProtocol: XdMailSendProtocol?
    val smtpFrom: String?
    val smtpEnvelopeFrom: String?
    val sslKey: XdStorageEntry?
}
