// Stand-in for the licence key reader's LicenseType (com.youtrack.license).
package com.youtrack.license

enum class LicenseType {
    TRIAL,
    COMMERCIAL
}
