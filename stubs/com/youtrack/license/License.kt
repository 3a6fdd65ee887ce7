// Stand-in for the licence key reader's License (com.youtrack.license); no instance is ever made here.
package com.youtrack.license

/**
 * The terms of a licence key. [com.youtrack.license.reader.LicenseReader] refuses every key, so none exists.
 */
interface License {
    val generationTime: Long
    val expirationTime: Long
    val upgradeExpirationTime: Long
    val licenseType: LicenseType
    val product: Product
    val minorVersion: Int
    val isHosted: Boolean
    val userCount: Int
    val agentCount: Int
    val diskSpace: Int
    val isGuestBanForbidden: Boolean
    val isLogoChangeForbidden: Boolean
}
