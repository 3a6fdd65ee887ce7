// Stands in for the old web framework's user-agent utilities (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.util

import jetbrains.youtrack.spring.controller.BaseApplication

/** Reads the operating system and browser from the current request's User-Agent header. */
object UserAgentUtil {
    @JvmStatic
    fun getUserOS(): UserOS {
        val agent = userAgent() ?: return UserOS.UNKNOWN
        return when {
            agent.contains("Macintosh") || agent.contains("Mac OS") -> UserOS.MACINTOSH
            agent.contains("Linux") && !agent.contains("Android") -> UserOS.LINUX
            else -> UserOS.UNKNOWN
        }
    }

    @JvmStatic
    fun getUserBrowser(): UserBrowser {
        val agent = userAgent() ?: return UserBrowser.UNKNOWN
        return when {
            agent.contains("Firefox/") && !agent.contains("Seamonkey/") -> UserBrowser.FIREFOX
            agent.contains("MSIE ") || agent.contains("Trident/") -> UserBrowser.INTERNET_EXPLORER
            else -> UserBrowser.UNKNOWN
        }
    }

    private fun userAgent(): String? =
        if (BaseApplication.isInsideRequestProcessing()) BaseApplication.getRequest()?.getHeader("User-Agent") else null
}
