package jetbrains.youtrack.config

import javax.ws.rs.core.UriBuilder
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

val ringUrls: RingUrls
    get() = ServiceLocator.getBean("ringUrls") as RingUrls

/**
 * Addresses on the sign-in service (Hub), which is served under this server's own "/hub" path.
 */
@Component("ringUrls")
class RingUrls {
    val hubUrl: String get() = "/hub"

    fun getHubUserAvatarUrl(user: XdUser): String =
        UriBuilder.fromPath(hubUrl).path("api/rest/avatar").path(ringDataStore.getUserRingId(user) ?: "").build().toString()
}
