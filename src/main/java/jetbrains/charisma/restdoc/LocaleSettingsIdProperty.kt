/*
 * Gives read-only access to a LocaleSettings ID, which may be null; no setter is declared.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings

internal object LocaleSettingsIdProperty {
    fun LocaleSettings.get(): String? = id
}
