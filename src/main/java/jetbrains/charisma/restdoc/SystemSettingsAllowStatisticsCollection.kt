/*
 * Exposes a property reference to allowStatisticsCollection of SystemSettings as a value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

val systemSettingsAllowStatisticsCollection = SystemSettings::allowStatisticsCollection
