/*
 * Exposes a property reference to the dateFieldFormat of AppearanceSettings.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings

val appearanceSettingsDateFieldFormat = AppearanceSettings::dateFieldFormat
