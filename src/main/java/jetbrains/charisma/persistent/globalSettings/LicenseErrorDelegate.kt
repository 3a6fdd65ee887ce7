/*
 * Exposes the license checker's current error as a read-only License property; writes are accepted
 * and discarded, so the error cannot be set through the resource.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.license.CharismaLicenseChecker

import kotlin.reflect.KProperty

class LicenseErrorDelegate : PropertyDelegate<License, String?>() {
    override fun getValue(thisRef: License, property: KProperty<*>): String? = CharismaLicenseChecker.licenseError
    override fun setValue(thisRef: License, property: KProperty<*>, value: String?) {}
}
