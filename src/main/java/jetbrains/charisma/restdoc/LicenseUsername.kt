/*
 * Property reference to License.username, read by invoking it on a License.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License

val LicenseUsername = License::username
