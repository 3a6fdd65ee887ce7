package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.delegateTo
import kotlinx.dnq.query.asSequence

@RestPublic
class NotificationsUserProfile() : DelegateProvider<NotificationsUserProfile>(), SecuredUserProfile {

    companion object {
        /**
         * emailBlockReason, disabledSubscription and disabledSystem are not in this list.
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
    private lateinit var profile: jetbrains.youtrack.api.user.NotificationsUserProfile

    /**
     * Only this constructor sets profile. On an instance made with the no-arg constructor, any
     * property read through profile throws until profile is set.
     */
    constructor(profile: jetbrains.youtrack.api.user.NotificationsUserProfile) : this() {
        this.profile = profile
        // Issues whose id is blank are dropped, so this list can be shorter than
        // profile.mutedThreads.
        mutedThreads = profile.mutedThreads.asSequence()
                .map { Issue(it) }
                .filter { it.id.isNotBlank() }
                .toList()
    }

    /**
     * Every instance returns the same fixed id, whichever user it belongs to.
     */
    override fun getId(): String = "notificationsProfile"

    override fun updateFrom(that: Entity) {
        processChanges {
            // A different Entity type fails this cast with ClassCastException.
            that as NotificationsUserProfile
            // mutedThreads, both lastOpened feed values, disabledSubscription and disabledSystem
            // are not copied by this method.
            profile.isNotifyOnOwnIssueChanges = that.notifyOnOwnChanges

            //email notifications
            profile.isEnableEmailNotifications = that.emailNotificationsEnabled
            profile.isEnableMentionNotifications = that.mentionNotificationsEnabled
            profile.isEnableDuplicateClusterNotifications = that.duplicateClusterNotificationsEnabled
            profile.isEnableMailboxIntegrationNotifications = that.mailboxIntegrationNotificationsEnabled
            profile.usePlainTextEmails = that.usePlainTextEmails

            //issue watch settings
            AutowatchSettingsHelper.getAutowatchSettings(profile).setAutowatchOnComment(that.autoWatchOnComment)
            AutowatchSettingsHelper.getAutowatchSettings(profile).setAutowatchOnVote(that.autoWatchOnVote)
            AutowatchSettingsHelper.getAutowatchSettings(profile).setAutowatchOnUpdate(that.autoWatchOnUpdate)
            AutowatchSettingsHelper.getAutowatchSettings(profile).setAutowatchOnCreate(that.autoWatchOnCreate)
            AutowatchSettingsHelper.getAutowatchSettings(profile).setAutowatchOnFieldSet(that.autoWatchOnFieldSet)

            profile.isEmailBlocked = that.emailBlocked

            profile.isShowUnreadOnly = that.showUnreadOnly

            profile.isShowSystem = that.showSystem

            profile.isDisabledDirect = that.disabledDirect
        }
    }

    @JsonIgnore
    override fun getUser(): XdUser {
        return profile.user
    }

    /**
     * Access is decided by the shared SecuredUserProfile check rather than by anything specific to
     * notifications.
     */
    override fun isAccessible(): Boolean {
        return isProfileAccessible()
    }

    var notifyOnOwnChanges: Boolean by delegateTo { profile.isNotifyOnOwnIssueChanges }

    var emailNotificationsEnabled: Boolean by delegateTo { profile.isEnableEmailNotifications }
    var mentionNotificationsEnabled: Boolean by delegateTo { profile.isEnableMentionNotifications }
    var duplicateClusterNotificationsEnabled: Boolean by delegateTo { profile.isEnableDuplicateClusterNotifications }
    var mailboxIntegrationNotificationsEnabled: Boolean by delegateTo { profile.isEnableMailboxIntegrationNotifications }
    var usePlainTextEmails: Boolean by delegateTo { profile.usePlainTextEmails }

    var autoWatchOnComment: Boolean by delegateTo { AutowatchSettingsHelper.getAutowatchSettings(profile).getAutowatchOnComment(profile) }
    var autoWatchOnVote: Boolean by delegateTo { AutowatchSettingsHelper.getAutowatchSettings(profile).getAutowatchOnVote(profile) }
    var autoWatchOnUpdate: Boolean by delegateTo { AutowatchSettingsHelper.getAutowatchSettings(profile).getAutowatchOnUpdate(profile) }
    var autoWatchOnCreate: Boolean by delegateTo { AutowatchSettingsHelper.getAutowatchSettings(profile).getAutowatchOnCreate(profile) }
    var autoWatchOnFieldSet: Boolean by delegateTo { AutowatchSettingsHelper.getAutowatchSettings(profile).getAutowatchOnFieldSet(profile) }

    /**
     * Unlike the properties below, this is not read through profile. The constructor fills it
     * once, and updateFrom never writes it back.
     */
    @RestInternal var mutedThreads: List<Issue> by nullableDelegate()

    @RestInternal var emailBlocked: Boolean by delegateTo { profile.isEmailBlocked }
    @RestInternal val emailBlockReason: String? by readOnlyDelegate { profile.emailBlockReason }
    /**
     * A null timestamp is reported as -1, so callers get a number even when the feed has never
     * been opened.
     */
    @RestInternal var lastOpenedReactionsFeed: Long by delegateTo { profile.lastOpenedReactionsFeed ?: -1L }
    @RestInternal var lastOpenedSubscriptionFeed: Long by delegateTo { profile.lastOpenedSubscriptionFeed ?: -1L }
    @RestInternal var showUnreadOnly: Boolean by delegateTo { profile.isShowUnreadOnly }
    @RestInternal var showSystem: Boolean by delegateTo { profile.isShowSystem }
    @RestInternal var disabledDirect: Boolean by delegateTo { profile.isDisabledDirect }
    @RestInternal var disabledSubscription: Boolean by delegateTo { profile.isDisabledSubscription }
    @RestInternal var disabledSystem: Boolean by delegateTo { profile.isDisabledSystem }
}
