/*
 * Reads and writes the locale of a LocaleSettings through extensions declared inside an object, so
 * they resolve only with LocaleProperty in scope, as in with(LocaleProperty) { }. A top-level
 * reference to the user profile's locale property sits beside it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings

internal object LocaleProperty {
    /**
     * The getter is nullable; the setter takes a locale.
     */
    fun LocaleSettings.get(): LocaleDescriptor? = locale
    fun LocaleSettings.set(value: LocaleDescriptor) { locale = value }
}

val localeProperty = GeneralUserProfile::locale
