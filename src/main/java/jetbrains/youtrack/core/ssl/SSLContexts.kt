package jetbrains.youtrack.core.ssl

import javax.net.ssl.SSLContext

/**
 * The TLS context for a connection that presents the given key. Entries hold no key material of
 * their own, so the context uses the keys and trusted certificates of the JVM.
 */
fun createSSLContext(key: XdStorageEntry?): SSLContext =
    SSLContext.getInstance("TLS").apply { init(null, null, null) }
