/*
 * Reads the REST CORS settings from a GlobalSettings object. The result is nullable, so callers
 * must handle settings that are absent.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.RestCorsSettings

internal object RestSettingsGetter : ((GlobalSettings) -> RestCorsSettings?) {
    override fun invoke(settings: GlobalSettings): RestCorsSettings? {
        return settings.restSettings
    }
}
