/*
 * Exposes a property reference to administratorEmail of SystemSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

val systemSettingsAdministratorEmail = SystemSettings::administratorEmail
