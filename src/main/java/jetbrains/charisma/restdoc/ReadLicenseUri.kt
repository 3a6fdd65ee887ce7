/*
 * Returns a fixed sample address for reading the license that requests the username, license and
 * error fields.
 */
package jetbrains.charisma.restdoc

object ReadLicenseUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/admin/globalSettings/license?fields=username,license,error"
    }
}
