/*
 * Builds the list of license limitations reported for this installation, each pairing a current
 * value with the license's allowance. The limitations getter reads license terms from
 * CharismaLicenseChecker and measures usage through user counts and diskSpaceManagement. It passes
 * the user, agent and disk-space entries through the optional tweaker when one is wired. User
 * counts come from Hub when Ring is enabled without an embedded Hub, and fall back to counting
 * local users when Hub fails or returns an empty answer.
 */
package jetbrains.charisma.maintenance

import com.youtrack.license.LicenseType

import java.util.concurrent.TimeUnit

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.security.ringApi
import jetbrains.jetpass.client.Filter
import jetbrains.jetpass.client.accounts.Partial
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.Limitation
import jetbrains.youtrack.license.TimeLimitation
import jetbrains.youtrack.persistent.filterBanned

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("licenseLimitationProvider")
class LicenseLimitationProvider {

    /**
     * Optional bean; when it is absent, each limitation is reported as built.
     */
    @Autowired(required = false)
    var annualLicenseLimitationPercentageTweaker: AnnualLicenseLimitationPercentageTweaker? = null

    val limitations: Collection<Limitation>
        get() {
            val limitations = ArrayList<Limitation>()
            val licenseExpirationTime = CharismaLicenseChecker.licenseExpirationTime
            val licenseFreeUpdateEnd = CharismaLicenseChecker.getLicenseFreeUpdateEnd()
            val banGuestForbidden = CharismaLicenseChecker.getBanGuestForbidden()

            val limit = Limitation("user_count", realUsersCount.toLong(), CharismaLicenseChecker.userCount.toLong(), Integer.MAX_VALUE.toLong())
            limitations.add(annualLicenseLimitationPercentageTweaker?.recalculateUsersCountLimitation(limit) ?: limit)

            if (CharismaLicenseChecker.helpdeskEnabled()) {
                val limit = Limitation("agent_count", getUserCountForLicenseCheck(XdUserType.AGENT).toLong(), CharismaLicenseChecker.agentCount.toLong(), Integer.MAX_VALUE.toLong())
                limitations.add(annualLicenseLimitationPercentageTweaker?.recalculateAgentsCountLimitation(limit) ?: limit)
            }
            // When the license disk allowance is Integer.MAX_VALUE, usage is reported as 0 and
            // storage is not measured; otherwise bytes are shifted right by 20 into mebibytes, so
            // 3,145,728 bytes becomes 3.
            val diskSpaceLimit = Limitation("disk_space",
                    if (CharismaLicenseChecker.getDiskSpace() == Integer.MAX_VALUE)
                        0
                    else
                        diskSpaceManagement.storageSizeWithBackups shr 20,
                    CharismaLicenseChecker.getDiskSpace().toLong(), Integer.MAX_VALUE.toLong())
            limitations.add(annualLicenseLimitationPercentageTweaker?.recalculateDiskUsageLimitation(diskSpaceLimit) ?: diskSpaceLimit)


            if (ConfigurationUtil.isYoutrackHosted()) {
                // Added only when hosted; the allowance is 0 when banGuestForbidden is set and 1
                // otherwise.
                limitations.add(Limitation("private_projects", 0, (if (banGuestForbidden) 0 else 1).toLong(), 0))
            }

            // A never-expiring license passes Long.MAX_VALUE through unchanged.
            if (java.lang.Long.MAX_VALUE == licenseExpirationTime) {
                limitations.add(TimeLimitation("expiration_date", 0, licenseExpirationTime, licenseExpirationTime))
            } else {
                // Hosted non-trial licenses report expiry 30 days early: 2,592,000,000 ms are
                // subtracted from the expiration time.
                val we_leave_time = if (ConfigurationUtil.isYoutrackHosted() && !isTrial) licenseExpirationTime - TimeUnit.DAYS.toMillis(30) else licenseExpirationTime
                limitations.add(TimeLimitation("expiration_date", 0, we_leave_time, 0))
            }

            // Free-update end is reported only for self-hosted installs with a finite date.
            if (licenseFreeUpdateEnd != java.lang.Long.MAX_VALUE && !ConfigurationUtil.isYoutrackHosted()) {
                limitations.add(TimeLimitation("free_update_end", 0, licenseFreeUpdateEnd, 0))
            }

            limitations.add(Limitation("change_logo_forbidden", 0, (if (CharismaLicenseChecker.changeLogoForbidden) 1 else 0).toLong(), 0))

            return limitations
        }

    val isTrial: Boolean
        get() = CharismaLicenseChecker.getLicenseType_() == LicenseType.TRIAL

    /**
     * Sums the agent and standard-user counts inside one transaction; each count may come from Hub
     * or from the local fallback independently.
     */
    val realUsersCount: Int
        get() = transactional {
            doGetUserCountForLicenseCheck(XdUserType.AGENT) +
            doGetUserCountForLicenseCheck(XdUserType.STANDARD_USER)
        }

    fun getUserCountForLicenseCheck(userType: XdUserType): Int {
        return transactionalReadonly { doGetUserCountForLicenseCheck(userType) }
    }

    private fun doGetUserCountForLicenseCheck(userType: XdUserType): Int {
        if (ringConfig.isEnabled && !ringConfig.hasEmbeddedHub) {
            try {
                val userClient = ringApi.ringClient.userClient
                val filter = Filter()
                filter.query("hasLicense: {" + ringConfig.youTrackServiceId + "} and not is: banned and type: " + userType.name)
                val users = userClient.getUserPage(filter, Partial.user(Partial.User.ID)).total
                // A null or zero total from Hub is treated as no answer and falls through to the
                // local count, as does any exception.
                if (users != null && users != 0) {
                    return users
                }
            } catch (e: Exception) {
                logger.warn("License limitation provider can't get user count from Hub, falling back to local user count", e)
            }

        }
        return countLocalNonBannedUsers(userType)
    }

    /**
     * Counts local users of the given type, filtered with filterBanned(false).
     */
    private fun countLocalNonBannedUsers(userType: XdUserType): Int {
        return XdUser.allUsers.filter { it.type eq userType }
                .filterBanned(false).size()
    }

    companion object : KLogging()
}
