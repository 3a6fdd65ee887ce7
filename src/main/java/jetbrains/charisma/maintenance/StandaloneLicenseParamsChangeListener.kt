/*
 * Logs license-change statistics events on standalone installations that allow statistics
 * collection, by comparing the previous and new license parameters; one change can log several
 * events.
 */
package jetbrains.charisma.maintenance

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.license.CharismaLicenseCheckerContainer
import jetbrains.youtrack.license.LicenseParamsChangeListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Service

@Service
class StandaloneLicenseParamsChangeListener : LicenseParamsChangeListener {
    override val isActive: Boolean
        get() = !ConfigurationUtil.isYoutrackHosted && statisticsService.isAllowedToCollectStat

    override fun handle(old: CharismaLicenseCheckerContainer.LicenseParamsShort,
                        current: CharismaLicenseCheckerContainer.LicenseParamsShort) {
        // An old license with generationTime 0 is skipped entirely, so no event is logged for it.
        if (old.generationTime == 0L) return
        // A newer license on a non-hosted install with the same user count, for example generation
        // 100 to 200 with 50 users both times, logs newLicenseWithSameUsers.
        if (old.generationTime < current.generationTime
                && !old.hosted && old.userCount == current.userCount) {
            statisticsService.logServerEvent(ServiceLocator.getBean("newLicenseWithSameUsers") as StatisticsProvider)
        }
        // Checked independently of the other conditions, so a hosted old license with a changed
        // user count yields two events.
        if (old.hosted) {
            statisticsService.logServerEvent(ServiceLocator.getBean("movedToStandaloneFromCloud") as StatisticsProvider)
        }
        // Equal counts log nothing here; going from 50 to 75 users logs increasedUsers, and from
        // 75 to 50 logs decreasedUsers.
        if (old.userCount != current.userCount) {
            if (current.userCount > old.userCount) {
                statisticsService.logServerEvent(ServiceLocator.getBean("increasedUsers") as StatisticsProvider)
            } else {
                statisticsService.logServerEvent(ServiceLocator.getBean("decreasedUsers") as StatisticsProvider)
            }
        }
    }
}
