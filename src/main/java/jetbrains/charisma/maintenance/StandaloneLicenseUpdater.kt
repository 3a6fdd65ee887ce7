/*
 * Applies the configured license to the application metadata, then makes sure some license is
 * stored. update runs two transactions one after the other. The first checks the configured name
 * and key with CharismaLicenseChecker and stores them only when no error comes back. It also
 * clears the cancelled and suspended flags and logs the checker's dates. The second writes the
 * free pack license when configuration forces it or when the stored name or key is empty, so a
 * valid configured license from the first transaction is kept otherwise. ignoreLastUpdateTime is
 * not read.
 */
package jetbrains.charisma.maintenance

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.misc.LicenseUpdater
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.charismaLicenseChecker
import mu.KLogging
import org.springframework.stereotype.Component
import java.text.SimpleDateFormat
import java.util.Date

@Component
class StandaloneLicenseUpdater() : LicenseUpdater {
    /**
     * Never reassigned here, so ordinal always reports 0.
     */
    private var ordinalValue: Int = 0

    override fun update(ignoreLastUpdateTime: Boolean) {
        transactional {
            val amd = xdApplicationMetaData
            val userName = ConfigurationParameter.getParameter("jetbrains.youtrack.licenseName")
            val licenseKey = ConfigurationParameter.getParameter("jetbrains.youtrack.licenseKey")
            // If either parameter is missing or empty, the stored values stay as they are and only
            // the flag reset and the fallback below apply.
            if (!userName.isNullOrEmpty() && !licenseKey.isNullOrEmpty()) {
                val error = CharismaLicenseChecker.getLicenseError(userName!!, licenseKey!!)
                // A non-empty error rejects the pair and leaves the stored license untouched,
                // though the second transaction may still replace it if incomplete.
                if (!error.isNullOrEmpty()) {
                    logger.error("Invalid license data provided, falling back. Error: " + error)
                } else {
                    // Each property is assigned only when it differs, so an unchanged license
                    // causes no write.
                    if (amd.username != userName) {
                        amd.username = userName
                    }
                    if (amd.license != licenseKey) {
                        amd.license = licenseKey
                    }
                }
            }

            // These flags are cleared whether or not a configured license was given or accepted.
            if (amd.licenseCancelled) {
                amd.licenseCancelled = false
            }
            if (amd.licenseSuspended) {
                amd.licenseSuspended = false
            }
            // In the lambda form, the formatter and the checker lookup run only when info logging
            // is enabled.
            logger.info {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val lc = charismaLicenseChecker.get()
                "License details. Name: `$userName`;" +
                    " expiration time: ${lc.expirationTime.formatTime(simpleDateFormat)};" +
                    " generation time: ${lc.generationTime.formatTime(simpleDateFormat)};" +
                    "  upgrade expiration time: ${lc.upgradeExpirationTime.formatTime(simpleDateFormat)}"
            }
        }

        transactional {
            val (freePackUsername, freePackLicense) = CharismaLicenseChecker.freeLicense
            if (freePackUsername.isNullOrEmpty() || freePackLicense.isNullOrEmpty()) {
                // An empty free pack aborts update with a localized error, after the first
                // transaction has already run.
                throw RuntimeException(localizer.localizedMsg("YouTrackInit.Free_pack_license_is_invalid"))
            }

            // A null or any value other than "true" (case ignored) gives false.
            val setFreeLicense = ConfigurationParameter.getParameter("jetbrains.youtrack.freeLicense").toBoolean()
            val amd = xdApplicationMetaData

            // An existing license is only replaced when forced or when it is incomplete
            if (setFreeLicense ||
                amd.license.isNullOrEmpty() ||
                amd.username.isNullOrEmpty()) {
                amd.username = freePackUsername
                amd.license = freePackLicense
                logger.info { "Switched to a free license" }
            }
        }
    }

    override val ordinal: Int
        get() = ordinalValue

    override val enabled: Boolean
        get() = !ConfigurationUtil.isYoutrackHosted()

    /**
     * Treats the receiver as epoch milliseconds.
     */
    private fun Long.formatTime(format: SimpleDateFormat) = format.format(Date(this))

    companion object : KLogging()
}
