/*
 * Exposes a user's notification settings as a REST object by wrapping a domain notifications
 * profile. Most properties are delegated to the matching property of the wrapped profile, so
 * reading or writing one goes straight to that profile. The exception is mutedThreads, which this
 * object stores itself and fills once in the secondary constructor. updateFrom copies flags from
 * another instance onto the wrapped profile inside processChanges, and the profile must be set
 * before any delegated property or getUser is used.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.util.delegateTo
import kotlinx.dnq.query.asSequence

@RestPublic
class NotificationsUserProfile() : DelegateProvider<NotificationsUserProfile>(), SecuredUserProfile {

    companion object {
        /**
         * Holds 18 property references; emailBlockReason, disabledSubscription and disabledSystem
         * are not among them.
         */
        val fields = listOf(
                NotificationsUserProfile::notifyOnOwnChanges,
                NotificationsUserProfile::emailNotificationsEnabled,
                NotificationsUserProfile::mentionNotificationsEnabled,
                NotificationsUserProfile::duplicateClusterNotificationsEnabled,
                NotificationsUserProfile::mailboxIntegrationNotificationsEnabled,
                NotificationsUserProfile::usePlainTextEmails,
                NotificationsUserProfile::autoWatchOnComment,
                NotificationsUserProfile::autoWatchOnVote,
                NotificationsUserProfile::autoWatchOnUpdate,
                NotificationsUserProfile::autoWatchOnCreate,
                NotificationsUserProfile::autoWatchOnFieldSet,
                NotificationsUserProfile::mutedThreads,
                NotificationsUserProfile::emailBlocked,
                NotificationsUserProfile::lastOpenedReactionsFeed,
                NotificationsUserProfile::lastOpenedSubscriptionFeed,
                NotificationsUserProfile::showUnreadOnly,
                NotificationsUserProfile::showSystem,
                NotificationsUserProfile::disabledDirect
        )
    }

    @JsonIgnore
    internal lateinit var profile: jetbrains.youtrack.api.user.NotificationsUserProfile

    constructor(profile: jetbrains.youtrack.api.user.NotificationsUserProfile) : this() {
        this.profile = profile
        // Each muted thread's entity is wrapped as an Issue and dropped if its id is blank, giving
        // a snapshot list taken at construction time.
        mutedThreads = profile.mutedThreads.asSequence()
                .map { XodusDatabase.wrap(Issue::class.java, it.entity) }
                .filter { it.id.isNotBlank() }
                .toList()
    }

    /**
     * Every instance reports the same fixed id, whichever user it belongs to.
     */
    override val id: String get() = "notificationsProfile"

    override fun updateFrom(that: Entity) {
        processChanges {
            // Smart-casts the argument; a different Entity type throws ClassCastException before
            // any flag is copied.
            that as NotificationsUserProfile
            // Only the flags assigned below are copied, so mutedThreads, the two lastOpened
            // timestamps, disabledSubscription and disabledSystem in the incoming object are left
            // out.
            profile.isNotifyOnOwnChanges = that.notifyOnOwnChanges

            //email notifications
            profile.isEmailNotificationsEnabled = that.emailNotificationsEnabled
            profile.isMentionNotificationsEnabled = that.mentionNotificationsEnabled
            profile.isDuplicateClusterNotificationsEnabled = that.duplicateClusterNotificationsEnabled
            profile.isMailboxNotificationsEnabled = that.mailboxIntegrationNotificationsEnabled
            profile.isUsePlainTextEmails = that.usePlainTextEmails

            //issue watch settings
            profile.isAutoWatchOnComment = that.autoWatchOnComment
            profile.isAutoWatchOnVote = that.autoWatchOnVote
            profile.isAutoWatchOnUpdate = that.autoWatchOnUpdate
            profile.isAutoWatchOnCreate = that.autoWatchOnCreate
            profile.isAutoWatchOnFieldSet = that.autoWatchOnFieldSet

            profile.isEmailBlocked = that.emailBlocked

            profile.showUnreadOnly = that.showUnreadOnly

            profile.showSystem = that.showSystem

            profile.disabledDirectFeed = that.disabledDirect
        }
    }

    @JsonIgnore
    override fun getUser(): XdUser {
        // Returns the wrapped profile's owner, so it also needs the profile to be set.
        return profile.user
    }

    override fun isAccessible(): Boolean {
        // Defers the access decision to isProfileAccessible.
        return isProfileAccessible()
    }

    /**
     * delegateTo routes both get and set to the named property of profile, so assigning here
     * changes the wrapped profile at once.
     */
    var notifyOnOwnChanges: Boolean by delegateTo { profile::isNotifyOnOwnChanges }

    var emailNotificationsEnabled: Boolean by delegateTo { profile::isEmailNotificationsEnabled }
    var mentionNotificationsEnabled: Boolean by delegateTo { profile::isMentionNotificationsEnabled }
    var duplicateClusterNotificationsEnabled: Boolean by delegateTo { profile::isDuplicateClusterNotificationsEnabled }
    var mailboxIntegrationNotificationsEnabled: Boolean by delegateTo { profile::isMailboxNotificationsEnabled }
    var usePlainTextEmails: Boolean by delegateTo { profile::isUsePlainTextEmails }

    var autoWatchOnComment: Boolean by delegateTo { profile::isAutoWatchOnComment }
    var autoWatchOnVote: Boolean by delegateTo { profile::isAutoWatchOnVote }
    var autoWatchOnUpdate: Boolean by delegateTo { profile::isAutoWatchOnUpdate }
    var autoWatchOnCreate: Boolean by delegateTo { profile::isAutoWatchOnCreate }
    var autoWatchOnFieldSet: Boolean by delegateTo { profile::isAutoWatchOnFieldSet }

    /**
     * Unlike the others, this uses delegate(), so its value lives in this object and a new list
     * assigned here is not written to profile.
     */
    @RestInternal var mutedThreads: List<Issue> by delegate()

    @RestInternal var emailBlocked: Boolean by delegateTo { profile::isEmailBlocked }
    /**
     * Read-only: exposes the profile's block reason, which may be null, with no setter.
     */
    @RestInternal val emailBlockReason: String? by readOnlyDelegate { profile.emailBlockReason }
    @RestInternal var lastOpenedReactionsFeed: Long by delegateTo { profile::lastOpenedReactionsFeed }
    @RestInternal var lastOpenedSubscriptionFeed: Long by delegateTo { profile::lastOpenedSubscriptionFeed }
    @RestInternal var showUnreadOnly: Boolean by delegateTo { profile::showUnreadOnly }
    @RestInternal var showSystem: Boolean by delegateTo { profile::showSystem }
    @RestInternal var disabledDirect: Boolean by delegateTo { profile::disabledDirectFeed }
    /**
     * Writable through the delegate, but updateFrom does not copy these last two flags.
     */
    @RestInternal var disabledSubscription: Boolean by delegateTo { profile::disabledSubscriptionFeed }
    @RestInternal var disabledSystem: Boolean by delegateTo { profile::disabledSystemFeed }
}
