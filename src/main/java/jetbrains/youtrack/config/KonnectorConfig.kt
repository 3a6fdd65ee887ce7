/*
 * Serves two read-only frontend settings: the home URL of the first discovered service of type
 * Konnector, and a Telegram link built from the configured bot name.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

class KonnectorConfig : SingletonEntity() {
    val url by readOnlyDelegate {
        // Null when firstByType finds no such service.
        ringServiceDiscovery.firstByType("Konnector")?.homeUrl
    }

    val telegramBotUrl by readOnlyDelegate {
        val bot = ConfigurationParameter
                .getParameter("jetbrains.youtrack.telegram.bot", "jetbrains_youtrack_bot")
        "https://t.me/$bot"
    }

    /**
     * Always true, so no caller is refused.
     */
    override fun isAccessible(): Boolean {
        return true
    }
}
