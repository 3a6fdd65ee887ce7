/*
 * Decides whether a request origin may be served by checking, in turn, a stored allow-all flag, a
 * cached set of locally configured origins, origins from a hub-service provider and helpdesk form
 * origins. Stored settings live on the XdAllowedOriginsSettings entity. init copies their
 * authorities into localAllowedOrigins once, and setAllowedOrigins reconciles the stored entities
 * with a new list. getOrigin reduces a URL string to its authority.
 */
package jetbrains.youtrack.rest

import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import javax.annotation.PostConstruct

import jetbrains.youtrack.api.heldesk.HelpdeskFormOriginsProvider
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class RestSettings () {

    @Autowired
    lateinit var helpdeskFormOriginsProvider: HelpdeskFormOriginsProvider

    /**
     * The bean is looked up on each call by its class simple name with the first letter
     * lowercased, so HubServiceAllowedOriginsProvider becomes hubServiceAllowedOriginsProvider.
     */
    private fun getHubServiceAllowedOriginsProvider(): HubServiceAllowedOriginsProvider =
        ServiceLocator.getBean(
            HubServiceAllowedOriginsProvider::class.java.simpleName
                .let { // gets an ordinary bean name
                    it.take(1).lowercase(Locale.ROOT) + it.drop(1)
                }
        ) as HubServiceAllowedOriginsProvider

    /**
     * Always replaced as a whole set, never mutated, and volatile so readers in isAllowedOrigin
     * see the newest set.
     */
    @Volatile
    var localAllowedOrigins = setOf<String>()
        internal set

    /**
     * Each read and each write opens its own transaction on the settings entity.
     */
    var isAllowAllOrigins: Boolean
        get() = transactional { XdAllowedOriginsSettings.get().allowAllOrigins }
        set(value) {
            transactional {
                XdAllowedOriginsSettings.get().allowAllOrigins = value
            }
        }


    val trustedHubServiceOrigins
        get() = getHubServiceAllowedOriginsProvider().trustedHubServiceOrigins

    @PostConstruct
    fun init() {
        localAllowedOrigins = XdAllowedOriginsSettings.get().allowedOrigins.asIterable()
            .mapNotNull { getOrigin(it.origin) }
            .toSet()
    }

    /**
     * A null input deletes every stored origin. Duplicate inputs collapse in the set. For example,
     * stored {a, b} and input {b, c}: a is deleted, b is kept and removed from the pending set,
     * and c is then created.
     */
    fun setAllowedOrigins(origins: Iterable<String>?) {
        val allowedOrigins = origins?.toMutableSet() ?: HashSet()
        XdAllowedOriginsSettings.get().allowedOrigins.asSequence().forEach { origin ->
            if (allowedOrigins.contains(origin.origin)) {
                allowedOrigins.remove(origin.origin)
            } else {
                origin.delete()
            }
        }
        allowedOrigins.forEach { origin ->
            XdAllowedOriginsSettings.get().allowedOrigins.add(XdAllowedOrigin.new(origin))
        }
    }

    val allowedOriginNames: Set<String>
        get() = XdAllowedOriginsSettings.get().allowedOrigins.asIterable().map { it.origin }.toSet()

    /**
     * Checks short-circuit in this order, so when allow-all is set no provider is queried;
     * matching is exact string equality.
     */
    fun isAllowedOrigin(origin: String): Boolean =
        isAllowAllOrigins
                || origin in localAllowedOrigins
                || origin in trustedHubServiceOrigins
                || origin in helpdeskFormOriginsProvider.helpdeskFormAllowedOrigins


}

/**
 * Gets the origin from URL.
 *
 * @param homeUrl The URL
 * @return `authority` for valid URLs, or [homeUrl] itself for invalid ones
 */
fun getOrigin(homeUrl: String?): String? {
    return try {
        URL(homeUrl).authority
    } catch (ex: MalformedURLException) {
        homeUrl
    }
}
