/*
 * Keeps a set of trusted origins taken from Hub services and rebuilds it whenever Hub reports a
 * service added, removed or updated. start builds the set once and, for a non-embedded Hub only,
 * registers the listener that stop removes. Each rebuild fills a fresh set and publishes it to the
 * volatile field in one assignment, so readers see the old set or the new one, never a partly
 * filled one.
 */
package jetbrains.youtrack.rest

import java.net.MalformedURLException
import java.net.URL

import jetbrains.jetpass.api.Service
import jetbrains.jetpass.api.event.Event
import jetbrains.jetpass.dao.api.Listener
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.annotations.LocalScoped

import jetbrains.charisma.persistent.security.ringApi

import mu.KLogging

import org.springframework.stereotype.Component

@LocalScoped
@Component("hubServiceAllowedOriginsProvider")
class HubServiceAllowedOriginsProvider : AppLifecycleListener {

    companion object : KLogging()

    @Volatile
    var trustedHubServiceOrigins: Set<String> = HashSet<String>()
        private set

    private val serviceListener = object : Listener<Service> {
        override fun added(event: Event) {
            calculateHubServiceOrigins()
        }

        override fun removed(event: Event) {
            calculateHubServiceOrigins()
        }

        override fun updated(event: Event) {
            calculateHubServiceOrigins()
        }
    }

    override fun start() {
        try {
            calculateHubServiceOrigins()
            if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
                ringApi.serviceDAO.addListener(serviceListener)
            }
        } catch (e: Exception) {
            // Failures are logged and do not stop application startup.
            logger.warn("", e)
        }
    }

    override fun stop() {
        super.stop()
        if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
            ringApi.serviceDAO.removeListener(serviceListener)
        }
    }

    /**
     * Synchronized so that rebuilds triggered by concurrent events cannot interleave; with Hub
     * disabled or embedded the result is an empty set.
     */
    @Synchronized
    private fun calculateHubServiceOrigins() {
        val serviceOrigins = HashSet<String>()
        try {
            if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
                for (service in ringApi.serviceDAO.allItems) {
                    val trusted = service.isTrusted
                    if (trusted) {
                        service.homeUrl?.let { serviceOrigins.add(getOrigin(it)) }
                        service.redirectUris.forEach {
                            // Only redirect URIs starting with http, which includes https, are
                            // used; the home URL is taken without this check.
                            if (it != null && it.startsWith("http")) {
                                serviceOrigins.add(getOrigin(it))
                            }
                        }
                    }
                }
            }
            trustedHubServiceOrigins = serviceOrigins
        } catch (e: Exception) {
            logger.warn("Can't calculate allowed origins from Hub service data", e)
        }

    }

    private fun getOrigin(homeUrl: String): String {
        try {
            val url = URL(homeUrl)
            return url.authority
        } catch (ex: MalformedURLException) {
            // it is impossible to extract origin from home url
            return homeUrl
        }
    }
}
