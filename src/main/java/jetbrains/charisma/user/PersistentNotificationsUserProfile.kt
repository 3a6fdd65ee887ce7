/*
 * Backs the NotificationsUserProfile interface with the profile entity of one XdUser, holding
 * nothing but that entity, so every read and write goes straight to it. Scalar settings map one to
 * one onto profile fields, the negated ones inverted on both read and write. Muted threads live in
 * the profile's mutedThreads link, which muteThread, unmuteThread and the mutedThreads setter
 * change in place.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.toList

/**
 * Each property reads and writes the user's persisted profile directly; flags the profile stores negated
 * (disable..., notAutoWatch...) are turned round here.
 */
class PersistentNotificationsUserProfile(override val user: XdUser) : NotificationsUserProfile {
    /**
     * Taken once, when the object is built; every property below reads and writes this same
     * entity.
     */
    private val profile = user.profile

    override var isNotifyOnOwnChanges: Boolean
        get() = profile.notifyMeOnMychanges
        set(value) { profile.notifyMeOnMychanges = value }

    /**
     * Inverted: setting true stores disableEmailNotifications = false, and reading it back gives
     * true again.
     */
    override var isEmailNotificationsEnabled: Boolean
        get() = !profile.disableEmailNotifications
        set(value) { profile.disableEmailNotifications = !value }

    override var isDuplicateClusterNotificationsEnabled: Boolean
        get() = profile.enableDuplicateClusterNotifications
        set(value) { profile.enableDuplicateClusterNotifications = value }

    override var isMailboxNotificationsEnabled: Boolean
        get() = !profile.disableMailboxIntegrationNotifications
        set(value) { profile.disableMailboxIntegrationNotifications = !value }

    override var isUsePlainTextEmails: Boolean
        get() = profile.plainTextEmails
        set(value) { profile.plainTextEmails = value }

    /**
     * Comment and vote auto-watch are stored negated, while the update, create and field-set
     * auto-watch flags below are stored as they are.
     */
    override var isAutoWatchOnComment: Boolean
        get() = !profile.notAutoWatchOnComment
        set(value) { profile.notAutoWatchOnComment = !value }

    override var isAutoWatchOnVote: Boolean
        get() = !profile.notAutoWatchOnVote
        set(value) { profile.notAutoWatchOnVote = !value }

    override var isAutoWatchOnUpdate: Boolean
        get() = profile.doAutoWatchOnUpdate
        set(value) { profile.doAutoWatchOnUpdate = value }

    override var isAutoWatchOnCreate: Boolean
        get() = profile.doAutoWatchOnCreate
        set(value) { profile.doAutoWatchOnCreate = value }

    override var isAutoWatchOnFieldSet: Boolean
        get() = profile.doAutoWatchOnFieldSet
        set(value) { profile.doAutoWatchOnFieldSet = value }

    override var isMentionNotificationsEnabled: Boolean
        get() = !profile.disableMentionNotifications
        set(value) { profile.disableMentionNotifications = !value }

    /**
     * Stored as it is and kept apart from isEmailNotificationsEnabled; setting one does not change
     * the other here.
     */
    override var isEmailBlocked: Boolean
        get() = profile.emailBlocked
        set(value) { profile.emailBlocked = value }

    override var emailBlockReason: String?
        get() = profile.emailBlockReason
        set(value) { profile.emailBlockReason = value }

    /**
     * The lastOpened values pass through unchanged; this class neither sets nor checks them
     * itself.
     */
    override var lastOpenedReactionsFeed: Long
        get() = profile.lastOpenedReactionsFeed
        set(value) { profile.lastOpenedReactionsFeed = value }

    override var lastOpenedSubscriptionFeed: Long
        get() = profile.lastOpenedSubscriptionFeed
        set(value) { profile.lastOpenedSubscriptionFeed = value }

    override var lastOpenedWhatsNewFeed: Long
        get() = profile.lastOpenedWhatsNewFeed
        set(value) { profile.lastOpenedWhatsNewFeed = value }

    override var lastOpenedVersionDeployFeed: Long
        get() = profile.lastOpenedVersionDeployFeed
        set(value) { profile.lastOpenedVersionDeployFeed = value }

    override var lastOpenedSystemFeed: Long
        get() = profile.lastOpenedSystemFeed
        set(value) { profile.lastOpenedSystemFeed = value }

    override var mutedThreads: XdQuery<XdIssue>
        get() = profile.mutedThreads
        set(value) {
            // Read before clearing, as the value may be a query over the same link.
            val issues = value.toList()
            // Clearing and then re-adding leaves the link holding exactly the issues of the given
            // query, not a union with the old ones.
            profile.mutedThreads.clear()
            profile.mutedThreads.addAll(issues)
        }

    override var showUnreadOnly: Boolean
        get() = profile.showUnreadOnly
        set(value) { profile.showUnreadOnly = value }

    override var showSystem: Boolean
        get() = profile.showSystem
        set(value) { profile.showSystem = value }

    /**
     * The disabled feed flags keep the profile's own sense and are not inverted, unlike the
     * disable flags above.
     */
    override var disabledSubscriptionFeed: Boolean
        get() = profile.disabledSubscriptionFeed
        set(value) { profile.disabledSubscriptionFeed = value }

    override var disabledDirectFeed: Boolean
        get() = profile.disabledDirectFeed
        set(value) { profile.disabledDirectFeed = value }

    override var disabledSystemFeed: Boolean
        get() = profile.disabledSystemFeed
        set(value) { profile.disabledSystemFeed = value }

    /**
     * Checks membership in the profile's mutedThreads link, the same link that the setter
     * replaces.
     */
    override fun isMutedThread(issue: XdIssue): Boolean = issue in profile.mutedThreads

    override fun muteThread(issue: XdIssue) {
        // Changes the link directly, with no copy kept here, so mutedThreads shows the change on
        // its next read.
        profile.mutedThreads.add(issue)
    }

    override fun unmuteThread(issue: XdIssue) {
        profile.mutedThreads.remove(issue)
    }
}
