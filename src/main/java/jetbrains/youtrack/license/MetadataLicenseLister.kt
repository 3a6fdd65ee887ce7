/*
 * Reacts to application metadata updates by re-reading the license and telling license listeners
 * when it has changed. Before anything else, it snapshots the current license values from the
 * static CharismaLicenseChecker. On non-hosted installs it then checks the stored username and
 * license, and leaves on any error. Otherwise it reparses the license and compares generation
 * times, and the active listeners get the old and new snapshots.
 */
package jetbrains.youtrack.license

import com.youtrack.license.checker.InvalidLicenseException
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component
import java.util.Locale

@Component
class MetadataLicenseLister : SelfRegisteredXdListener<XdApplicationMetaData>() {
    override fun updatedSyncBeforeConstraints(old: XdApplicationMetaData, current: XdApplicationMetaData) {
        // Taken before parseLicense, because parsing overwrites the static checker fields this
        // snapshot reads.
        val oldLicense = getLicenseParams()

        try {
            if (!ConfigurationUtil.isYoutrackHosted()) {
                // A rejected or unparseable license returns early, so the checker keeps the
                // previous license and no listener is called.
                if (CharismaLicenseChecker.getLicenseError(
                        xdApplicationMetaData.username!!,
                        xdApplicationMetaData.license?.trim()!!) != null
                ) return
            }
        } catch (e: InvalidLicenseException) {
            return
        }

        charismaLicenseChecker.parseLicense()
        val currentLicense = getLicenseParams()

        // Only generation time is compared, so changes to counts or expiry under the same
        // generation time notify nobody.
        if (oldLicense.generationTime != currentLicense.generationTime) {
            // Bean name comes from the class name with its first letter lowercased:
            // LicenseChangedListenerContainer becomes licenseChangedListenerContainer.
            LicenseChangedListenerContainer::class.java.simpleName
                .let { it.take(1).lowercase(Locale.ROOT) + it.drop(1) }
                .let { ServiceLocator.getBean(it) }
                .let {
                    (it as LicenseChangedListenerContainer)
                        .listeners
                        .filter { it.isActive }
                        .forEach { it.handle(oldLicense, currentLicense) }
                }
        }
    }

    /**
     * Copies the checker's current static values, so two calls on either side of a parse give
     * comparable snapshots.
     */
    private fun getLicenseParams(): CharismaLicenseCheckerContainer.LicenseParamsShort {
        return CharismaLicenseCheckerContainer.LicenseParamsShort(
            CharismaLicenseChecker.userCount,
            CharismaLicenseChecker.agentCount,
            CharismaLicenseChecker.hostedSolution,
            CharismaLicenseChecker.licenseExpirationTime,
            CharismaLicenseChecker.licenseGenerationTime
        )
    }
}
