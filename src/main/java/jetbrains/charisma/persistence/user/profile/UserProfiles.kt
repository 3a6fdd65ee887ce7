/*
 * Groups five profile views of one user; each delegate builds its view by asking
 * userProfileService for that profile of the parent's entity. The parent defaults to null, and
 * every delegate dereferences it with !!, so reading any profile of an instance made without a
 * parent throws NullPointerException.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.editableDelegate

/**
 * The profiles of a user, each read and written through to the user's stored profile.
 */
open class UserProfiles(private val parent: User? = null) : DelegateProvider<UserProfiles>() {
    /**
     * With no parent the id reads "null-profiles", since a null id is concatenated as text.
     */
    override val id: String
        get() = parent?.id + "-profiles"

    val general: GeneralUserProfile by editableDelegate {
        GeneralUserProfile(userProfileService.getGeneralUserProfile(parent!!.xdEntity))
    }

    val appearance: AppearanceUserProfile by editableDelegate {
        AppearanceUserProfile(userProfileService.getDisplayUserProfile(parent!!.xdEntity))
    }

    val notifications: NotificationsUserProfile by editableDelegate {
        NotificationsUserProfile(userProfileService.getNotificationsProfile(parent!!.xdEntity))
    }

    val issuesList: IssuesListUserProfile by editableDelegate {
        IssuesListUserProfile(userProfileService.getIssuesListUserProfile(parent!!.xdEntity))
    }

    val tips: TipsUserProfile by editableDelegate {
        TipsUserProfile(userProfileService.getTipsUserProfile(parent!!.xdEntity))
    }
}
