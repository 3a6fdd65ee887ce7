package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.core.ssl.XdStorageEntry

/**
 * The Jabber (XMPP) account settings that the Jabber sender is configured from.
 */
interface JabberConfiguration {
    val jabberServiceName: String?
    val jabberServer: String?
    val jabberPort: Int
    val jabberLogin: String?
    val jabberPassword: String?
    val jabberLegacySSL: Boolean
    val jabberSslKey: XdStorageEntry?
}
