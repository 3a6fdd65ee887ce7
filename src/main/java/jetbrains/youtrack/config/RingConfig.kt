package jetbrains.youtrack.config

import mu.KLogging
import org.springframework.stereotype.Component

/**
 * The sign-in service (Hub) integration. No Hub is joined to this server: the integration stays off and the
 * server's own users and security answer.
 */
@Component("ringConfig")
class RingConfig {
    companion object : KLogging()

    val isEnabled: Boolean get() = false

    val isBroken: Boolean get() = false

    val isReadOnly: Boolean get() = false

    val hasEmbeddedHub: Boolean get() = false

    val serviceId: String? get() = null

    val youTrackServiceId: String? get() = null

    fun initHubIntegration() {
        logger.info { "No Hub is joined: the integration stays off" }
    }
}
