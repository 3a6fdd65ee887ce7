/*
 * Navigates from a GlobalSettings to its nested SystemSettings by returning the systemSettings
 * property as it stands, which may be null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.SystemSettings

object SystemSettingsGetter : (GlobalSettings) -> SystemSettings? {
    override fun invoke(settings: GlobalSettings): SystemSettings? {
        return settings.systemSettings
    }
}
