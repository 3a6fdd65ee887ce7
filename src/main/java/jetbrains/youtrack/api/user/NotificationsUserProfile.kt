/*
 * One user's notification settings. They cover switches for email, mailbox, mention and duplicate
 * notices, the triggers that start watching an issue, email blocking, filters and switches for
 * each feed, a last-opened time per feed, and the set of muted issue threads.
 */
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * What the user is notified about, and how.
 */
interface NotificationsUserProfile {
    val user: XdUser

    var isNotifyOnOwnChanges: Boolean
    var isEmailNotificationsEnabled: Boolean
    var isDuplicateClusterNotificationsEnabled: Boolean
    var isMailboxNotificationsEnabled: Boolean
    var isUsePlainTextEmails: Boolean
    var isAutoWatchOnComment: Boolean
    var isAutoWatchOnVote: Boolean
    var isAutoWatchOnUpdate: Boolean
    var isAutoWatchOnCreate: Boolean
    var isAutoWatchOnFieldSet: Boolean
    var isMentionNotificationsEnabled: Boolean
    var isEmailBlocked: Boolean
    /**
     * Nullable, and set alongside isEmailBlocked.
     */
    var emailBlockReason: String?
    var lastOpenedReactionsFeed: Long
    /**
     * Each feed keeps its own Long last-opened value, so reading one feed leaves the others
     * unchanged.
     */
    var lastOpenedSubscriptionFeed: Long
    var lastOpenedWhatsNewFeed: Long
    var lastOpenedVersionDeployFeed: Long
    var lastOpenedSystemFeed: Long
    /**
     * Muted issues as a whole query. The three methods below check, add or remove a single issue.
     */
    var mutedThreads: XdQuery<XdIssue>
    var showUnreadOnly: Boolean
    var showSystem: Boolean
    var disabledSubscriptionFeed: Boolean
    var disabledDirectFeed: Boolean
    var disabledSystemFeed: Boolean

    fun isMutedThread(issue: XdIssue): Boolean

    fun muteThread(issue: XdIssue)

    fun unmuteThread(issue: XdIssue)
}
