package jetbrains.charisma.persistent.globalSettings

import java.net.URI

object UriUtils {
    /**
     * The origin of [uri]: "scheme://host", with ":port" when it names one; null when it is no absolute URI.
     */
    fun getSchemeAndHost(uri: String): String? {
        val parsed = try {
            URI(uri)
        } catch (e: Exception) {
            return null
        }
        val scheme = parsed.scheme ?: return null
        val host = parsed.host ?: return null
        return if (parsed.port >= 0) "$scheme://$host:${parsed.port}" else "$scheme://$host"
    }
}
