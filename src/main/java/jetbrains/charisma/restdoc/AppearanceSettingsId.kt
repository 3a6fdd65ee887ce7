/*
 * Exposes a property reference to the id of AppearanceSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings

val appearanceSettingsId = AppearanceSettings::id
