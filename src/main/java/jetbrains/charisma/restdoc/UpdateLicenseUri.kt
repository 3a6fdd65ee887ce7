/*
 * Returns a fixed sample address for changing the license, identical to the one ReadLicenseUri
 * returns.
 */
package jetbrains.charisma.restdoc

object UpdateLicenseUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/license?fields=username,license,error"
    }
}
