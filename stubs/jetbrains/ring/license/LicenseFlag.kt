// Stand-in for the sign-in service's licence flags (jetbrains.ring.license.LicenseFlag).
package jetbrains.ring.license

enum class LicenseFlag {
    CHANGE_LOGO_FORBIDDEN,
    BAN_GUEST_FORBIDDEN
}
