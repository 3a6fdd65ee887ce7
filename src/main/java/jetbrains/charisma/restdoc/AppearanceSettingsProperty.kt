/*
 * Exposes a property reference to the appearanceSettings member of GlobalSettings.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

internal val AppearanceSettingsProperty = GlobalSettings::appearanceSettings
