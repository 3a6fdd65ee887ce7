// Stand-in for the licence key reader's key exceptions (com.youtrack.license.reader).
package com.youtrack.license.reader

import com.youtrack.license.checker.InvalidLicenseException

class InvalidLicenseNameException(message: String) : InvalidLicenseException(message)

class InvalidLicenseFormatException(message: String) : InvalidLicenseException(message)

class InvalidLicenseSignatureException(message: String) : InvalidLicenseException(message)
