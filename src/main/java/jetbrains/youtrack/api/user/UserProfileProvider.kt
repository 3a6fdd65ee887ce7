/*
 * Hands out the five profile views of a user.
 */
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

interface UserProfileProvider {
    /**
     * Only this method and the next take a nullable user, yet both still return a non-null
     * profile.
     */
    fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile

    fun getDisplayUserProfile(user: XdUser?): AppearanceUserProfile

    fun getIssuesListUserProfile(user: XdUser): IssuesListUserProfile

    fun getNotificationsProfile(user: XdUser): NotificationsUserProfile

    fun getTipsUserProfile(user: XdUser): TipsUserProfile
}
