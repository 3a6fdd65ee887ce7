/*
 * Exposes a property reference to the timeZone of AppearanceSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings

val appearanceSettingsTimeZone = AppearanceSettings::timeZone
