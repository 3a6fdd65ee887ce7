/*
 * Declares per-user notification settings: delivery channels, auto-watch triggers, email blocking
 * and a set of muted issue threads. Thread muting has its own mute and unmute calls beside the
 * muted thread query, and the block reason is read-only here apart from its setter.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery

interface NotificationsUserProfile {
    val user: XdUser

    var isJabberNotificationsEnabled: Boolean
    var isEmailNotificationsEnabled: Boolean
    var isAutoWatchOnComment: Boolean
    var isAutoWatchOnVote: Boolean
    var isAutoWatchOnUpdate: Boolean
    var isNotifyOnOwnChanges: Boolean
    var isMentionNotificationsEnabled: Boolean
    var isDuplicateClusterNotificationsEnabled: Boolean
    var isMailboxNotificationsEnabled: Boolean
    var isUsePlainTextEmails: Boolean
    var isEmailBlocked: Boolean
    /**
     * Kept as a long, like the timestamps used elsewhere in this code.
     */
    var lastOpenedReactionsFeed: Long
    /**
     * Read-only here, so it can change only through setEmailBlockReason.
     */
    val emailBlockReason: String?
    var mutedThreads: XdQuery<XdIssue>

    // the stored reason is nullable, but a new one must be given
    fun setEmailBlockReason(reason: String)

    /**
     * Adds the issue to mutedThreads, and unmuteThread removes it.
     */
    fun muteThread(issue: XdIssue)
    fun unmuteThread(issue: XdIssue)
}
