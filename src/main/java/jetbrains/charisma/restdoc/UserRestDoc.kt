/*
 * Declares the extension properties general and notifications on UserProfiles; reading either one
 * throws NotImplementedError.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile
import jetbrains.charisma.persistence.user.profile.UserProfiles

val UserProfiles.general: GeneralUserProfile
    get() = throw NotImplementedError()

val UserProfiles.notifications: NotificationsUserProfile
    get() = throw NotImplementedError()
