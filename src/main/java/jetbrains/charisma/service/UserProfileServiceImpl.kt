/*
 * Serves per-user profile objects and profile URLs. Each profile getter calls
 * hasPersistentProfile, which holds when the user has a search request. Such users get a new
 * persistent wrapper around their entity. Others get in-memory data from getGuestData, shared by
 * all requests that carry the same Authorization header value. Guest entries live in
 * guestProfiles, and each guest lookup stamps lastAccessed and may submit a cleanup job. That job
 * evicts entries idle for more than a minute, then moves nextCleanUp forward by the default
 * cleanup interval.
 */
package jetbrains.charisma.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import jetbrains.charisma.plugin.XdUserProfileService
import jetbrains.charisma.plugin.UserProfileService
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.user.ImmutableNotificationsUserProfile
import jetbrains.charisma.user.InMemoryAppearanceUserProfile
import jetbrains.charisma.user.InMemoryGeneralUserProfile
import jetbrains.charisma.user.InMemoryIssuesListUserProfile
import jetbrains.charisma.user.InMemoryTipsUserProfile
import jetbrains.charisma.user.InMemoryUserSearchRequest
import jetbrains.charisma.user.PersistentAppearanceUserProfile
import jetbrains.charisma.user.PersistentGeneralUserProfile
import jetbrains.charisma.user.PersistentIssuesListUserProfile
import jetbrains.charisma.user.PersistentNotificationsUserProfile
import jetbrains.charisma.user.PersistentTipsUserProfile
import jetbrains.youtrack.api.user.AppearanceUserProfile
import jetbrains.youtrack.api.user.GeneralUserProfile
import jetbrains.youtrack.api.user.IssuesListUserProfile
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.api.user.TipsUserProfile
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.spring.controller.BaseApplication

import jetbrains.charisma.persistent.xdNotificationsConfig

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("userProfileService")
@LocalScoped
class UserProfileServiceImpl : XdUserProfileService {

    companion object : KLogging() {
        /**
         * Given to every user without a persistent profile, so guests share one notifications
         * profile rather than one per Authorization header.
         */
        private val IMMUTABLE_NOTIFICATIONS_PROFILE = ImmutableNotificationsUserProfile()
    }

    /**
     * Holds the in-memory profile set for one guest key; getGuestData rewrites lastAccessed on
     * every lookup.
     */
    open class GuestData() {
        val generalProfile: GeneralUserProfile = InMemoryGeneralUserProfile()
        val displayProfile: AppearanceUserProfile = InMemoryAppearanceUserProfile()
        val issuesListProfile: IssuesListUserProfile = InMemoryIssuesListUserProfile()
        val tipsUserProfile: TipsUserProfile = InMemoryTipsUserProfile()
        val searchRequest: UserSearchRequest = InMemoryUserSearchRequest()

        var lastAccessed: Long = System.currentTimeMillis()

        /**
         * An entry expires once idle for more than 60,000 ms: last accessed at 1,000,000, it
         * becomes removable when now exceeds 1,060,000.
         */
        open fun isReadyToDie(now: Long) = lastAccessed + 60 * 1000 < now
    }

    /**
     * Returned when there is no current request or the request has no Authorization header; it is
     * never stored in guestProfiles, so all such callers share this one instance.
     */
    private object NoTokenData : GuestData() {
        override fun isReadyToDie(now: Long) = false
    }

    /**
     * Keyed by the raw Authorization header value.
     */
    val guestProfiles = ConcurrentHashMap<String, GuestData>()

    /**
     * Time after which the next guest lookup may schedule a cleanup; holds Long.MAX_VALUE while a
     * cleanup job is pending.
     */
    private val nextCleanUp = AtomicLong(System.currentTimeMillis() + UserProfileService.DEFAULT_CLEANUP_INTERVAL)

    @Autowired
    private lateinit var jobProcessor: UserProfileJobProcessor

    @Autowired
    private lateinit var locationService: YoutrackLocationService

    /**
     * Anonymous callers are denied, a user may always reach their own profile, and for any other
     * target the security check on the given operation decides.
     */
    override fun isProfileAccessible(operation: Operation, user: XdUser): Boolean {
        val loggedInUser = loggedInUserOrNull ?: return false
        if (loggedInUser == user) {
            return true
        }

        return security.isAccessible(user, operation)
    }

    /**
     * During request processing the prefix is the request's context path, otherwise the configured
     * base URL; for example, context path "/youtrack" and login "admin" give
     * "/youtrack/users/admin".
     */
    override fun getProfileUrl(user: XdUser) =
        (if (BaseApplication.isInsideRequestProcessing()) BaseApplication.request?.contextPath else xdNotificationsConfig.baseUrl) + getUrlOfProfile(user)

    override fun getRelativeProfileUrl(user: XdUser) = locationService.contextPath + getUrlOfProfile(user)

    override fun getAbsoluteProfileUrl(user: XdUser) = locationService.absolutePath + getUrlOfProfile(user)

    private fun getUrlOfProfile(user: XdUser)=  "/users/" + user.login

    override fun getNotificationProfileUrl(user: XdUser): String {
        return getProfileUrl(user) + "?tab=notifications"
    }

    /**
     * A null user is served from guest data, the same as a user without a persistent profile.
     */
    override fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile {
        return if (user != null && hasPersistentProfile(user)) {
            PersistentGeneralUserProfile(user)
        } else {
            getGuestData().generalProfile
        }
    }

    override fun getDisplayUserProfile(user: XdUser?): AppearanceUserProfile {
        return if (user != null && hasPersistentProfile(user)) {
            PersistentAppearanceUserProfile(user)
        } else {
            getGuestData().displayProfile
        }
    }

    override fun getIssuesListUserProfile(user: XdUser): IssuesListUserProfile {
        return if (hasPersistentProfile(user)) {
            PersistentIssuesListUserProfile(user)
        } else {
            getGuestData().issuesListProfile
        }
    }

    /**
     * There is no per-guest notifications data, so non-persistent users all receive the shared
     * immutable profile.
     */
    override fun getNotificationsProfile(user: XdUser): NotificationsUserProfile {
        return if (hasPersistentProfile(user)) {
            PersistentNotificationsUserProfile(user)
        } else {
            IMMUTABLE_NOTIFICATIONS_PROFILE
        }
    }

    override fun getSearchRequest(user: XdUser): UserSearchRequest {
        return if (hasPersistentProfile(user)) {
            // hasPersistentProfile only checks hasSearchRequest, yet the entity must also return a
            // non-null searchRequest; otherwise this throws IllegalArgumentException rather than
            // falling back to guest data.
            user.searchRequest?.let {
                PersistentSearchRequest(user, it)
            } ?: throw IllegalArgumentException("User ${user.login} has no persistent search request, while it declared as it has one")
        } else {
            getGuestData().searchRequest;
        }
    }

    override fun getTipsUserProfile(user: XdUser): TipsUserProfile {
        return if (hasPersistentProfile(user)) {
            PersistentTipsUserProfile(user)
        } else {
            getGuestData().tipsUserProfile
        }
    }

    // Guest profiles are kept in memory per Authorization header; stale ones are
    // dropped by a background job scheduled at most once a minute.
    private fun getGuestData(): GuestData {
        val id = BaseApplication.request?.getHeader("Authorization") ?: return NoTokenData
        val now = System.currentTimeMillis()

        // Creates the entry the first time a header value is seen.
        val result = guestProfiles.getOrPut(id) { GuestData() }
        result.lastAccessed = now

        val nextCleanUp = nextCleanUp.get()
        // Only the thread whose compareAndSet succeeds submits the job, and storing MAX_VALUE
        // stops later lookups from scheduling another until the job resets the deadline.
        if (nextCleanUp < now && this.nextCleanUp.compareAndSet(nextCleanUp, java.lang.Long.MAX_VALUE)) {
            jobProcessor.submit(object : LocalJob() {
                override fun execute() {
                    transactional {
                        val now = System.currentTimeMillis()
                        synchronized(guestProfiles) {
                            // Every entry is judged against one timestamp taken before the sweep;
                            // removing through the values iterator drops the whole map entry.
                            val it = guestProfiles.values.iterator()
                            while (it.hasNext()) {
                                val victim = it.next()
                                if (victim.isReadyToDie(now)) {
                                    it.remove()
                                }
                            }
                        }
                    }
                    // The next deadline is measured from when the sweep finished, not from when it
                    // was scheduled.
                    this@UserProfileServiceImpl.nextCleanUp.set(System.currentTimeMillis() + UserProfileService.DEFAULT_CLEANUP_INTERVAL)
                }
            })
        }

        return result
    }

    /**
     * Having a search request is what marks a user as having persisted profile data; every profile
     * getter branches on this.
     */
    private fun hasPersistentProfile(user: XdUser) = user.hasSearchRequest()

}
