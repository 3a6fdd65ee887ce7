/*
 * A top-level property reference to the timezone member of GeneralUserProfile.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile

val timezoneProperty = GeneralUserProfile::timezone
