/*
 * A top-level property reference to the id member of GeneralUserProfile.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile

val profileIdProperty = GeneralUserProfile::id
