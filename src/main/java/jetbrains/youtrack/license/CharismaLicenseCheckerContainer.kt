/*
 * Spring component, local-scoped, that owns the parsed License. At construction and on each
 * parseLicense call it reads the stored username and trimmed key from application metadata, then
 * writes the resulting error, or null for a valid license, back into the metadata. Readers get the
 * license through get.
 */
package jetbrains.youtrack.license

import com.youtrack.license.License
import com.youtrack.license.reader.LicenseReader
import jetbrains.charisma.Localization
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Component

@Component("charismaLicenseChecker")
@LocalScoped
class CharismaLicenseCheckerContainer {
	init {
		parseLicense()
	}

	@Volatile
	private lateinit var license: License

	fun get(): License {
		return license
	}

	fun parseLicense() {
		// A null username or key throws here before the field is assigned; the volatile write
		// makes a reparsed license visible to other threads.
		license = LicenseReader().read(xdApplicationMetaData.username!!, xdApplicationMetaData.license?.trim()!!)
		xdApplicationMetaData.licenseError = when {
			xdApplicationMetaData.licenseSuspended -> Localization.licenseWasSuspended()
			xdApplicationMetaData.licenseCancelled -> Localization.licenseWasCancelled()
			else -> CharismaLicenseChecker.getLicenseError(license)
		}
	}

	data class LicenseParamsShort(val userCount: Int, val agentCount: Int, val hosted: Boolean, val expirationTime: Long, val generationTime: Long)
}
