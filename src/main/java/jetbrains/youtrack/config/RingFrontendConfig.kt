/*
 * Gives the frontend the hub URL and the flags read from ringConfig, with per-service links nested
 * under services. It also decides, per request, whether the caller is a known search crawler by
 * matching its User-Agent against SEARCH_BOTS. Only then does it hand out a guest token.
 */
package jetbrains.youtrack.config

import java.util.Locale

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.gaprest.util.SingletonEntity

/** Parts of the User-Agent header by which the search engines' crawlers are known, in lower case. */
val SEARCH_BOTS: Collection<String> = listOf("googlebot", "bingbot", "yandexbot", "duckduckbot", "baiduspider", "slurp")

class RingFrontendConfig : SingletonEntity() {
    val url by readOnlyDelegate {
        ringUrls.hubUrl
    }

    val serviceId by readOnlyDelegate {
        ringConfig.serviceId
    }

    val enabled by readOnlyDelegate {
        ringConfig.isEnabled
    }

    val broken by readOnlyDelegate {
        ringConfig.isBroken
    }

    val readOnly by readOnlyDelegate {
        ringConfig.isReadOnly
    }

    val hasEmbeddedHub by readOnlyDelegate {
        ringConfig.hasEmbeddedHub
    }

    // Nested object, so the dashboard link appears inside this config.
    val services by readOnlyDelegate {
        RingServicesFrontendConfig()
    }

    // Requests from known search bots are served as the anonymous guest
    val searchBotToken by readOnlyDelegate {
        // With no current request or no User-Agent header this becomes an empty string, which
        // matches no bot, so the token stays null.
        val userAgent = gapRequest?.getHeader("User-Agent")?.toLowerCase(Locale.ROOT)
                .orEmpty()
        // Matching is a case-insensitive substring test, since both sides are lower case;
        // "Mozilla/5.0 (compatible; Googlebot/2.1)" contains googlebot.
        val isSearchBot = SEARCH_BOTS.any { userAgent.contains(it) }
        if (isSearchBot) {
            userAgent
        } else {
            // The user-agent text itself is discarded; only whether it is non-null decides between
            // the guest token and null.
            null
        }?.let { "guest:anonymous" }
    }

    override fun isAccessible(): Boolean {
        return true
    }
}
