/*
 * Extends UserProfileService with methods typed on XdUser: it re-declares the access check, the
 * general, display, issue-list and notification profile getters and the user search request, and
 * adds four profile URL builders. Only the general and display profile getters accept a null user,
 * and the display getter returns an AppearanceUserProfile.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.api.user.AppearanceUserProfile
import jetbrains.youtrack.api.user.GeneralUserProfile
import jetbrains.youtrack.api.user.IssuesListUserProfile
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

interface XdUserProfileService : UserProfileService {
  override fun isProfileAccessible(operation: Operation, user: XdUser): Boolean
  fun getProfileUrl(user: XdUser): String
  fun getRelativeProfileUrl(user: XdUser): String
  fun getAbsoluteProfileUrl(user: XdUser): String
  fun getNotificationProfileUrl(user: XdUser): String
  override fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile
  override fun getDisplayUserProfile(user: XdUser?): AppearanceUserProfile
  override fun getIssuesListUserProfile(user: XdUser): IssuesListUserProfile
  override fun getNotificationsProfile(user: XdUser): NotificationsUserProfile
  override fun getSearchRequest(user: XdUser): UserSearchRequest
}
