// Stand-in for the licence key reader (com.youtrack.license.reader.LicenseReader): it refuses every key.
package com.youtrack.license.reader

import com.youtrack.license.License

class LicenseReader {
    /**
     * No signature of a key can be verified here, so every key is refused.
     */
    fun read(username: String, key: String): License =
        throw InvalidLicenseSignatureException("The licence key of '$username' cannot be verified: this build has no licence key reader")
}
