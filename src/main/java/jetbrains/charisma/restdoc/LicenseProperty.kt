/*
 * Reads the license value from the given GlobalSettings receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

internal object LicenseProperty {
    fun get(receiver: GlobalSettings) = receiver.license
}
