// Stand-in for the licence key reader's InvalidLicenseException (com.youtrack.license.checker).
package com.youtrack.license.checker

open class InvalidLicenseException(message: String) : Exception(message)
