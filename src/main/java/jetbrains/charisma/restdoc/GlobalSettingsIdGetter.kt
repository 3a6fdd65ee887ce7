/*
 * Reads the id property of a given GlobalSettings and passes through whatever nullable value it
 * holds.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

object GlobalSettingsIdGetter : (GlobalSettings) -> String? {
    override fun invoke(settings: GlobalSettings): String? {
        return settings.id
    }
}
