/*
 * A notification profile with fixed values that reports the guest as its user. Every getter
 * returns false, null, zero or an empty query. Every setter, and both muteThread and unmuteThread,
 * throws UnsupportedOperationException with the guest's login in the message. Code that expects a
 * profile can read from this one without special cases, but any write fails. isMutedThread answers
 * false, which matches the empty mutedThreads query.
 */
package jetbrains.charisma.user

import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery

class ImmutableNotificationsUserProfile : NotificationsUserProfile {
    /**
     * The guest is looked up through userService on each read rather than captured when the object
     * is created.
     */
    override val user: XdUser
        get() = userService.guest

    override var isNotifyOnOwnChanges: Boolean
        get() = false
        set(notifyOnOwnChanges) = unsupported()

    override var isEmailNotificationsEnabled: Boolean
        get() = false
        set(emailNotificationsEnabled) = unsupported()

    override var isDuplicateClusterNotificationsEnabled: Boolean
        get() = false
        set(value) = unsupported()

    override var isMailboxNotificationsEnabled: Boolean
        get() = false
        set(mailboxNotificationsEnabled) = unsupported()

    override var isUsePlainTextEmails: Boolean
        get() = false
        set(usePlainTextEmails) = unsupported()

    override var isAutoWatchOnComment: Boolean
        get() = false
        set(autoWatchOnComment) = unsupported()

    override var isAutoWatchOnVote: Boolean
        get() = false
        set(autoWatchOnVote) = unsupported()

    override var isAutoWatchOnUpdate: Boolean
        get() = false
        set(autoWatchOnUpdate) = unsupported()

    override var isAutoWatchOnCreate: Boolean
        get() = false
        set(autoWatchOnCreate) = unsupported()

    override var isAutoWatchOnFieldSet: Boolean
        get() = false
        set(autoWatchOnFieldSet) = unsupported()

    override var isMentionNotificationsEnabled: Boolean
        get() = false
        set(mentionNotificationsEnabled) = unsupported()

    override var isEmailBlocked: Boolean
        get() = false
        set(value) = unsupported()

    override var emailBlockReason: String?
        get() = null
        set(value) = unsupported()

    override var lastOpenedReactionsFeed: Long
        get() = 0L
        set(value) = unsupported()

    override var lastOpenedSubscriptionFeed: Long
        get() = 0L
        set(value) = unsupported()

    override var lastOpenedWhatsNewFeed: Long
        get() = 0L
        set(value) = unsupported()

    override var lastOpenedVersionDeployFeed: Long
        get() = 0L
        set(value) = unsupported()

    override var lastOpenedSystemFeed: Long
        get() = 0L
        set(value) = unsupported()

    /**
     * Each read builds a new empty XdIssue query.
     */
    override var mutedThreads: XdQuery<XdIssue>
        get() = emptyQuery(XdIssue)
        set(value) = unsupported()

    override var showUnreadOnly: Boolean
        get() = false
        set(value) = unsupported()

    override var showSystem: Boolean
        get() = false
        set(value) = unsupported()

    override var disabledSubscriptionFeed: Boolean
        get() = false
        set(value) = unsupported()

    override var disabledDirectFeed: Boolean
        get() = false
        set(value) = unsupported()

    override var disabledSystemFeed: Boolean
        get() = false
        set(value) = unsupported()

    override fun isMutedThread(issue: XdIssue) = false

    /**
     * These calls go through unsupported(), which always throws, so they never return normally.
     */
    override fun muteThread(issue: XdIssue) = unsupported()
    override fun unmuteThread(issue: XdIssue) = unsupported()

    private fun unsupported() {
        // The message reads user.login, so userService.guest must resolve when a write is
        // attempted; otherwise a different exception surfaces instead.
        throw UnsupportedOperationException("User " + user.login + " has an immutable profile")
    }
}
