/*
 * Exposes a property reference to isApplicationReadOnly of SystemSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

val systemSettingsIsApplicationReadOnly = SystemSettings::isApplicationReadOnly
