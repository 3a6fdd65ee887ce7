/*
 * Holds a property reference to GlobalSettings notificationSettings, not a value read from any
 * instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

val NotificationSettingsProperty = GlobalSettings::notificationSettings
