// Stands in for the old web framework's cookie domain helper (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.util

/** The cookie domain for a server name: null for an address or a one-label host name. */
object DomainUtil {
    private val IP = Regex("""^[0-9.]+$|^\[?[0-9a-fA-F:]+]?$""")

    @JvmStatic
    fun getDomainPattern(serverName: String?): String? {
        if (serverName == null || IP.matches(serverName)) return null
        val labels = serverName.trimEnd('.').split('.')
        return when {
            labels.size < 2 -> null
            labels.size == 2 -> ".$serverName"
            else -> "." + labels.drop(1).joinToString(".")
        }
    }
}
