/*
 * Exposes a property reference to the logo of AppearanceSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings

val appearanceSettingsLogo = AppearanceSettings::logo
