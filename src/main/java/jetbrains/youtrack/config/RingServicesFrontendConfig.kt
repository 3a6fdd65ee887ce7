package jetbrains.youtrack.config

import javax.ws.rs.core.UriBuilder

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * Yields a hub dashboard link, or null when ringConfig reports an embedded hub.
 */
@Suppress("unused")
class RingServicesFrontendConfig : SingletonEntity() {
    val dashboard by readOnlyDelegate {
        if (ringConfig.hasEmbeddedHub) {
            null
        } else {
            // UriBuilder appends dashboard as a path segment, so a hub URL ending in /hub becomes
            // /hub/dashboard.
            UriBuilder
                    .fromPath(ringUrls.hubUrl)
                    .path("dashboard")
                    .build()
                    .toString()
        }
    }

    /**
     * Always true, so no caller is refused.
     */
    override fun isAccessible(): Boolean {
        return true
    }
}
