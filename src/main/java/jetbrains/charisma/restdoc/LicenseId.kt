/*
 * Property reference to License.id, callable on a License to read its id.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License

val LicenseId = License::id
