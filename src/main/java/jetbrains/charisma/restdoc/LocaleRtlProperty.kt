/*
 * Reads and writes the right-to-left flag of a LocaleSettings; the extensions resolve only with
 * LocaleRtlProperty in scope.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings

internal object LocaleRtlProperty {
    fun LocaleSettings.get(): Boolean = isRTL
    fun LocaleSettings.set(value: Boolean) { isRTL = value }
}
