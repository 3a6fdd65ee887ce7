package jetbrains.youtrack.api.net

import java.net.InetAddress

/**
 * Decides which remote hosts the application may connect to.
 */
interface OutboundConnectionFilter {
    fun isConnectionAllowed(host: String): Boolean

    fun isConnectionAllowed(addresses: Array<InetAddress?>?): Boolean
}
