/*
 * Property reference to License.error; invoking it with a License reads that property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License

val LicenseError = License::error
