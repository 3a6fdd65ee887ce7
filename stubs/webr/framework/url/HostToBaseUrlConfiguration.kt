// Stands in for the old web framework's base URL settings (outside code), written from this project's callers.
package webr.framework.url

import org.springframework.stereotype.Component

/** The configured base URL of the application, used for requests that come to its host. */
@Component("hostToBaseUrlConfiguration")
class HostToBaseUrlConfiguration {
    var defaultBaseUrl: String? = null

    /** The base URL for a request to the given host, when the configured one is on that host. */
    fun getBaseUrl(host: String): String? {
        val baseUrl = defaultBaseUrl?.trimEnd('/') ?: return null
        val configuredHost = try {
            java.net.URI(baseUrl).host
        } catch (e: java.net.URISyntaxException) {
            null
        }
        return if (host.equals(configuredHost, ignoreCase = true)) baseUrl else null
    }
}
