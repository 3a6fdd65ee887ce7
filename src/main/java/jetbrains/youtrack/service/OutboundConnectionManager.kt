/*
 * Checks outbound connections against an optional OutboundConnectionFilter bean. The Jersey
 * request filter throws for a disallowed host, and the two methods return the answer directly.
 */
package jetbrains.youtrack.service

import java.net.InetAddress
import javax.ws.rs.client.ClientRequestFilter
import jetbrains.youtrack.api.net.OutboundConnectionFilter
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
open class OutboundConnectionManager {
    /**
     * Injected only when such a bean exists; while it is null, every check here allows the
     * connection.
     */
    @Autowired(required = false)
    var connectionFilter: OutboundConnectionFilter? = null

    fun buildJerseyClientFilter(): ClientRequestFilter =
        ClientRequestFilter { clientRequestContext ->
            connectionFilter?.let {
                if (!it.isConnectionAllowed(clientRequestContext.uri.host)) {
                    throw ConnectionToRemoteHostNotAllowedException(
                        "Access to " + clientRequestContext.uri.host + " is not allowed"
                    )
                }
            }
        }

    /**
     * Comparing with != false turns a null result, meaning no filter, into true, so only an
     * explicit false from the filter refuses.
     */
    fun isConnectionAllowed(addresses: Array<InetAddress?>?) = connectionFilter?.isConnectionAllowed(addresses) != false

    fun isConnectionAllowed(address: String) = connectionFilter?.isConnectionAllowed(address) != false
}
