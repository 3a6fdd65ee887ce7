/*
 * Records when each non-guest user last made an access-token request and counts users seen within
 * the last five minutes as online. A separate atomic value keeps the highest such count. track
 * writes the timestamp before recounting, so the peak includes the caller.
 */
package jetbrains.youtrack.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import jetbrains.youtrack.api.ring.HubUuidResolver
import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlin.math.max
import org.springframework.stereotype.Service

/**
 * Tracks current user sessions and calculates the maximum number of simultaneous users.
 */
@LocalScoped
@Service
class UserSessionTracker {
    private val lastSeen: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    private val maxOnline = AtomicInteger()

    fun track(resolvedUser: HubUuidResolver.ResolvedUser) {
        // Only access-token requests from non-guest users count; any other request leaves both the
        // map and the peak unchanged.
        if (resolvedUser.tokeType == HubUuidResolver.TokenType.ACCESS_TOKEN && !resolvedUser.user.isGuest) {
            lastSeen[resolvedUser.user.xdId] = systemTimeService.now
            val online = getOnlineCount()
            // updateAndGet retries under contention, so concurrent calls can never lower the peak.
            maxOnline.updateAndGet { max(it, online) }
        }
    }

    /**
     * Service and system users always count as online. An untracked user defaults to 0, which
     * makes them offline.
     */
    fun isOnline(user: XdUser): Boolean =
        user.isService || user.isSystem || ((lastSeen[user.xdId] ?: 0L) + FIVE_MINUTES > systemTimeService.now)

    fun getOnlineCount(): Int =
        lastSeen.values.count { it + FIVE_MINUTES > systemTimeService.now }

    fun getMaxOnlineCount(): Int =
        maxOnline.get()

    companion object {
        // 5 * 60 * 1000 = 300000, added to a last-seen value from the same now clock.
        const val FIVE_MINUTES = 5 * 60 * 1000
    }
}
