package jetbrains.charisma.plugin

import jetbrains.youtrack.api.user.GeneralUserProfile
import jetbrains.charisma.service.UserProfileService
import jetbrains.charisma.smartui.persistent.UserSearchRequest
import jetbrains.charisma.user.NotificationsUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

/**
 * Adds XdUser-typed profile accessors to UserProfileService. Profile URLs come in default,
 * relative and absolute forms, and implementations decide what the default form is.
 */
interface XdUserProfileService : UserProfileService {
  fun isProfileAccessible(operation: Operation, user: XdUser): Boolean
  fun getProfileUrl(user: XdUser): String
  fun getRelativeProfileUrl(user: XdUser): String
  fun getAbsoluteProfileUrl(user: XdUser): String
  fun getNotificationProfileUrl(user: XdUser): String
  fun getGeneralUserProfile(user: XdUser): GeneralUserProfile
  fun getDisplayUserProfile(user: XdUser): DisplayUserProfile
  fun getIssuesListUserProfile(user: XdUser): IssuesListUserProfile
  fun getNotificationsProfile(user: XdUser): NotificationsUserProfile
  fun getSearchRequest(user: XdUser): UserSearchRequest
}
