package jetbrains.youtrack.config

import jetbrains.jetpass.api.Service
import org.springframework.stereotype.Component

/**
 * Finds the services registered on the sign-in service (Hub). No Hub is joined to this server (see [RingConfig]),
 * so no service is registered.
 */
@Component("ringServiceDiscovery")
class RingServiceDiscovery {
    fun firstByType(type: String): Service? = null
}
