/*
 * Property reference to License.license; calling it with a License returns that value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License

val LicenseKey = License::license
