/*
 * Local cron job that reparses the stored license daily at midnight, refreshing both the held
 * license and the error recorded in metadata.
 */
package jetbrains.youtrack.license

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalCronScheduling
import org.springframework.stereotype.Component

@Component
@LocalScoped
class LicenseExpirationCheckerScheduling : LocalCronScheduling() {
	override fun getCron(): String = "0 0 0 * * ?"

	override fun execute() = charismaLicenseChecker.parseLicense()
}
