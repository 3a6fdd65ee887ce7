/*
 * Turns statistics events into counter increments. User events add one to a per-user counter keyed
 * by the logged-in user's ring id. Server events add one to a server-wide counter. Both depend on
 * the permission from statisticsService, which only feedback user events bypass.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.statistics.CountersIncrementer
import jetbrains.youtrack.api.statistics.StatisticsCollector
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

import org.springframework.stereotype.Service

@LocalScoped
@Service
class StatisticsCollectorElk : StatisticsCollector {
    /**
     * Looked up by bean name on every access rather than cached.
     */
    private val countersIncrementer: CountersIncrementer
        get() = ServiceLocator.getBean<CountersIncrementer>("countersIncrementer")

    override fun logEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?, clientData: Map<String, String>?) {
        // Plain events are treated as non-feedback, so they count only when collection is allowed.
        logEvent(feature, false, timestamp, eventFields, clientData)
    }

    override fun logEvent(feature: StatisticsProvider, feedback: Boolean, timestamp: Long, eventFields: Map<String, String>?, clientData: Map<String, String>?) {
        // An event with no logged-in user, or whose ring id lookup fails, is dropped without
        // counting.
        if (statisticsService.isAllowedToCollectStat || feedback) {
            getUserId()?.let {
                countersIncrementer.incForUser(feature, 1, it)
            }
        }
    }

    override fun logServerEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?) {
        if (statisticsService.isAllowedToCollectStat) {
            countersIncrementer.incForServer(feature, 1)
        }
    }

    private fun getUserId(): String? {
        // Any Throwable from the lookup is logged as a warning and turned into null, so a failing
        // lookup does not reach the caller.
        try {
            return loggedInUserOrNull?.let { ringDataStore.getUserRingId(it) }
        } catch (e: Throwable) {
            logger.warn(e) { "Error getting user id in stat event registration" }
            return null
        }
    }

    companion object : KLogging()
}
