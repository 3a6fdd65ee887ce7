package jetbrains.youtrack.api.statistics

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * A kind of usage event: its group and its id within the group. Each is a bean.
 */
interface StatisticsProvider {
    val groupId: String
    val eventId: String
}

/**
 * A usage event kind, with the rule each event field's value must follow.
 */
class StatisticsFeatureDescription(
    override val groupId: String,
    override val eventId: String,
    val eventFields: Map<String, String> = emptyMap()
) : StatisticsProvider

/**
 * Records usage events when the administrator allows it, handing them on to every collector.
 */
interface StatisticsService {
    var isAllowedToCollectStat: Boolean

    fun logEvent(feature: StatisticsProvider, timestamp: Long = System.currentTimeMillis(), eventFields: Map<String, String?>? = null, clientData: Map<String, String>? = null)

    fun logEvent(feature: StatisticsProvider, feedback: Boolean, timestamp: Long = System.currentTimeMillis(), eventFields: Map<String, String?>? = null, clientData: Map<String, String>? = null)

    fun logServerEvent(feature: StatisticsProvider, timestamp: Long = System.currentTimeMillis(), eventFields: Map<String, String?>? = null)
}

val statisticsService: StatisticsService
    get() = ServiceLocator.getBean("statService") as StatisticsService

/**
 * Counts usage events per user and for the whole server.
 */
interface CountersIncrementer {
    fun incForUser(feature: StatisticsProvider, count: Int, userId: String)

    fun incForServer(feature: StatisticsProvider, count: Int)
}
