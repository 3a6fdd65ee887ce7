package jetbrains.youtrack.config

import org.springframework.stereotype.Component

/**
 * The banners that announce system events to every user. Nothing in this server raises such an event, so it holds
 * none.
 */
@Component("systemEventsBanner")
class SystemEventsBanner {
    val banners: List<String> = emptyList()
}
