/*
 * Top-level accessor that looks up the license checker container bean by name on every read.
 */
package jetbrains.youtrack.license

import jetbrains.youtrack.spring.runtime.ServiceLocator

val charismaLicenseChecker: CharismaLicenseCheckerContainer
	get() {
		val name = "charismaLicenseChecker"
		return ServiceLocator.getBean(name) as CharismaLicenseCheckerContainer
	}
