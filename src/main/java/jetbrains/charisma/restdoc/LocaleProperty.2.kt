package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile

/**
 * Property reference to GeneralUserProfile.locale, not a locale value from a profile.
 */
val localeProperty = GeneralUserProfile::locale
