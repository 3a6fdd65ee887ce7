/*
 * A top-level property reference to the dateFieldFormat member of GeneralUserProfile.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile

val dateFieldFormatProperty = GeneralUserProfile::dateFieldFormat
