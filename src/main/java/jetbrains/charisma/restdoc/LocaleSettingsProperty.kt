/*
 * Reads the localeSettings value from the given GlobalSettings receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

internal object LocaleSettingsProperty {
    fun get(receiver: GlobalSettings) = receiver.localeSettings
}
