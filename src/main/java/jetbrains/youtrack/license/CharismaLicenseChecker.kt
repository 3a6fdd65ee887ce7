/*
 * Answers license questions for the rest of the application by reading the parsed License held in
 * the charismaLicenseChecker container bean. Most getters wrap that read in try/catch and return a
 * fixed fallback on any exception: zero for counts and times, true for the forbidden flags, false
 * for hosting and helpdesk, and COMMERCIAL for the type. Validation goes through getLicenseError.
 * It reports suspension or cancellation stored in application metadata, or runs ordered checks on
 * a License, and getInvalidKeyText turns reader exceptions into localized messages. Disk-space
 * checks compare storage including backups against the license limit scaled by MB.
 */
package jetbrains.youtrack.license

import com.youtrack.license.License
import com.youtrack.license.LicenseType
import com.youtrack.license.Product
import com.youtrack.license.reader.InvalidLicenseFormatException
import com.youtrack.license.reader.InvalidLicenseNameException
import com.youtrack.license.reader.InvalidLicenseSignatureException
import com.youtrack.license.reader.LicenseReader
import java.security.GeneralSecurityException
import jetbrains.charisma.Localization
import jetbrains.charisma.main.applicationReleaseDateManager
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.globalSettings.FreeLicenseAware
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.api.application.LicenseDiskSpaceResolver
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.ring.license.LicenseFlag
import mu.KLogging
import org.joda.time.DateTime

object CharismaLicenseChecker : KLogging() {
	/**
	 * Logs the cause, then maps the reader's name, format and signature exceptions to specific
	 * messages; any other throwable gets the generic invalid-key text.
	 */
	private fun getInvalidKeyText(e: Throwable): String {
		logger.info("Invalid license key: ${getExceptionMessage(e)}")
		return when (e) {
			is InvalidLicenseNameException -> localizer.localizedMsg("LicenseChecker.User_name_is_invalid")
			is InvalidLicenseFormatException -> localizer.localizedMsg("LicenseChecker.License_is_invalid")
			is InvalidLicenseSignatureException -> localizer.localizedMsg("LicenseChecker.License_is_invalid")
			else -> localizer.localizedMsg("CharismaLicenseChecker.Invalid_license_key")
		}
	}

	/**
	 * Suspension and cancellation flags in the metadata take precedence over the license contents;
	 * any throwable, including one from the container or the checks, becomes an invalid-key
	 * message instead of propagating.
	 */
	val licenseError: String?
		get() {
			return try {
				when {
					xdApplicationMetaData.licenseSuspended -> Localization.licenseWasSuspended()
					xdApplicationMetaData.licenseCancelled -> Localization.licenseWasCancelled()
					else -> getLicenseError(charismaLicenseChecker.get())
				}
			} catch (t: Throwable) {
				getInvalidKeyText(t)
			}
		}

	/**
	 * Checks a candidate username and key against the same rules as the stored license; the
	 * candidate key, not the stored one, is what the free-upgrade check and the history update
	 * receive.
	 */
	fun getLicenseError(username: String, license: String): String? {
		return try {
			getLicenseError(LicenseReader().read(username, license), license)
		} catch (t: Throwable) {
			getInvalidKeyText(t)
		}
	}

	/**
	 * Falls back to COMMERCIAL when the license cannot be read.
	 */
	fun getLicenseType_(): LicenseType {
		return try {
			charismaLicenseChecker.get().licenseType
		} catch (e: Exception) {
			LicenseType.COMMERCIAL
		}
	}

	val userCount: Int
		get() {
			return try {
				charismaLicenseChecker.get().userCount
			} catch (e: Exception) {
				0
			}
		}

	/**
	 * Defaults to true on failure, so an unreadable license keeps logo changes blocked;
	 * getBanGuestForbidden below follows the same rule.
	 */
	val changeLogoForbidden: Boolean
		get() {
			return try {
				charismaLicenseChecker.get().isLogoChangeForbidden
			} catch (e: Exception) {
				true
			}
		}

	fun getBanGuestForbidden(): Boolean {
		return try {
			charismaLicenseChecker.get().isGuestBanForbidden
		} catch (e: Exception) {
			true
		}
	}

	val hostedSolution: Boolean
		get() {
			return try {
				charismaLicenseChecker.get().isHosted
			} catch (e: Exception) {
				false
			}
		}

	/**
	 * Whether the license sets the flag; like the getters it reads, a failure counts as set.
	 */
	fun checkFlag(flag: LicenseFlag): Boolean = when (flag) {
		LicenseFlag.CHANGE_LOGO_FORBIDDEN -> changeLogoForbidden
		LicenseFlag.BAN_GUEST_FORBIDDEN -> getBanGuestForbidden()
	}

	val agentCount: Int
		get() {
			return try {
				charismaLicenseChecker.get().agentCount
			} catch (e: Exception) {
				0
			}
		}

	/**
	 * Helpdesk counts as enabled only when the license grants at least one agent; a read failure
	 * means disabled.
	 */
	fun helpdeskEnabled(): Boolean {
		return try {
			charismaLicenseChecker.get().agentCount > 0
		} catch (e: Exception) {
			false
		}
	}

	/**
	 * Generation and expiration times are epoch milliseconds, since getLicenseError compares them
	 * with millisecond clocks; both fall back to 0 when the license cannot be read.
	 */
	val licenseGenerationTime: Long
		get() {
			return try {
				charismaLicenseChecker.get().generationTime
			} catch (e: Exception) {
				0L
			}
		}

	val licenseExpirationTime: Long
		get() {
			return try {
				charismaLicenseChecker.get().expirationTime
			} catch (e: Exception) {
				0L
			}
		}

	fun getLicenseFreeUpdateEnd(): Long {
		return try {
			charismaLicenseChecker.get().upgradeExpirationTime
		} catch (e: Exception) {
			0L
		}
	}

	/**
	 * The license's raw disk space value goes through the licenseDiskSpaceResolver bean; a failed
	 * bean lookup or license read yields 0.
	 */
	fun getDiskSpace(): Int {
		return try {
			val licenseDiskSpaceResolver = ServiceLocator.getBean("licenseDiskSpaceResolver") as LicenseDiskSpaceResolver
			licenseDiskSpaceResolver.resolveLicenseDiskSpace(charismaLicenseChecker.get().diskSpace)
		} catch (e: Exception) {
			0
		}
	}

	val isEnoughDiskSpace: Boolean
		get() {
			// Example: a resolved limit of 1024 gives 1024 * MB = 1,073,741,824, which is compared
			// with storageSizeWithBackups. Converting to Long first keeps that product from
			// overflowing Int. A failed lookup gives 0, so any nonzero storage fails the check.
			val allowedDiskSpace = getDiskSpace().toLong()
			// Integer.MAX_VALUE means there is no disk space limit
			return allowedDiskSpace == Integer.MAX_VALUE.toLong() ||
					diskSpaceManagement.storageSizeWithBackups <= allowedDiskSpace * MB
		}

	/**
	 * The check runs while holding the container bean's monitor. On failure it throws a constraint
	 * validation exception with a localized disk-limit message.
	 */
	fun checkIsEnoughDiskSpace() {
		synchronized(charismaLicenseChecker) {
			if (!isEnoughDiskSpace) {
				throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("CharismaLicenseChecker.Can_t_complete_operation_due_to_license_restrictions_disk_space_limit_exceeded")))
			}
		}
	}

	/**
	 * The default free license name and key come from two String beans, looked up again on each
	 * read.
	 */
	val freeLicense: Pair<String, String>
		get() {
			val username = ServiceLocator.getBean("defaultFreeLicenseName") as String
			val key = ServiceLocator.getBean("defaultFreeLicenseKey") as String
			return Pair(username, key)
		}

	/**
	 * Unlike the getters above, a GeneralSecurityException is rethrown wrapped in RuntimeException
	 * instead of being replaced by a default.
	 */
	fun isFreeUpgradeAllowed(): Boolean {
		return try {
			!isFreeUpgradePeriodExpired(charismaLicenseChecker.get())
		} catch (e: GeneralSecurityException) {
			throw RuntimeException(e)
		}
	}

	/**
	 * Hosted installs ask the freeLicenseAware bean. Otherwise the stored username and key must
	 * both equal the default free license; the non-short-circuit and evaluates both comparisons.
	 */
	val isFreeLicense: Boolean
		get() {
			return if (ConfigurationUtil.isYoutrackHosted()) {
				(ServiceLocator.getBean("freeLicenseAware") as FreeLicenseAware).isFreeLicense()
			} else {
				(freeLicense.first == xdApplicationMetaData.username) and
						(freeLicense.second == xdApplicationMetaData.license)
			}
		}

	/**
	 * Checks run in a fixed order and the first failure's message wins. Null means valid, and only
	 * then is the license history updated, for [key], the text of the license being checked.
	 */
	fun getLicenseError(license: License, key: String? = xdApplicationMetaData.license): String? {
		// A license stamped up to one day ahead of the local clock still passes this check.
		if (license.generationTime > DateTime.now().plusDays(1).millis) {
			return localizer.localizedMsg("CharismaLicenseChecker.The_license_was_not_generated_yet_;-")
		}
		val isHosted = ConfigurationUtil.isYoutrackHosted()
		// On hosted installs an expired license gets a plan-specific message for TRIAL and
		// COMMERCIAL types; other types, and every non-hosted install, get the generic expiry
		// text.
		if (license.expirationTime < System.currentTimeMillis()) {
			if (isHosted) {
				if (license.licenseType == LicenseType.TRIAL) {
					return localizer.localizedMsg("CharismaLicenseChecker.Thank_you_for_trying_YouTrack_Your_free_trial_has_ended_Don_t_worry_all_your_data_is_safe_Choose_one_of_the_commercial_plans_or_switch_to_a_free_plan_to_continue_right_from_where_you_left")
				}
				if (license.licenseType == LicenseType.COMMERCIAL) {
					return localizer.localizedMsg("CharismaLicenseChecker.Thank_you_for_choosing_YouTrack_Your_current_subscription_has_ended_Don_t_worry_all_your_data_is_safe_Please_extend_your_subscription_or_change_your_plan_to_continue_right_from_where_you_stopped")
				}
			}
			return localizer.localizedMsg("CharismaLicenseChecker.The_license_has_expired")
		}
		if (isFreeUpgradePeriodExpired(license, key)) {
			return localizer.localizedMsg("CharismaLicenseChecker.Free_upgrade_period_has_expired")
		}
		if (Product.YOUTRACK !== license.product) {
			return localizer.localizedMsg("CharismaLicenseChecker.Invalid_product_type")
		}
		val productMinorVersion = license.minorVersion
		// Only minor version 0 or Int.MAX_VALUE is accepted; a license with minor version 3, for
		// example, is rejected.
		if (productMinorVersion != Int.MAX_VALUE && productMinorVersion != 0) {
			return localizer.localizedMsg("CharismaLicenseChecker.Invalid_product_minor_version")
		}
		// A hosted license requires a hosted install and a non-hosted license requires a
		// non-hosted one, so either mismatch fails.
		val allowHostedSolution = license.isHosted
		if (allowHostedSolution && !isHosted) {
			return localizer.localizedMsg("CharismaLicenseChecker.This_license_can_be_used_only_for_YouTrack_InCloud")
		}
		if (!allowHostedSolution && isHosted) {
			return localizer.localizedMsg("CharismaLicenseChecker.Can_t_use_this_license_for_YouTrack_InCloud")
		}
		XdLicenseHistory.update(key)
		return null
	}

	/**
	 * Applies only to non-hosted installs. It reports expiry when the license's upgrade period
	 * ended before this build's release date, unless the license history allows an update after
	 * expiration for this key. Hosted installs get false.
	 */
	private fun isFreeUpgradePeriodExpired(license: License, key: String? = xdApplicationMetaData.license): Boolean {
		if (!ConfigurationUtil.isYoutrackHosted()) {
			val releaseDate = applicationReleaseDateManager.releaseDate
			if (license.upgradeExpirationTime < releaseDate) {
				return !XdLicenseHistory.isUpdateAfterLicenseExpirationAllowed(key)
			}
		}
		return false
	}

	/**
	 * Bytes per megabyte, 1,048,576.
	 */
	private val MB = 1024 * 1024
	private val BROADCAST_INT = Integer.MAX_VALUE

	/**
	 * When the throwable has no message, falls back to a localized message naming the exception
	 * class.
	 */
	private fun getExceptionMessage(e: Throwable): String {
		return e.message ?: localizer.localizedMsg("CharismaLicenseChecker.Error_{0}", e.javaClass.name)
	}
}
