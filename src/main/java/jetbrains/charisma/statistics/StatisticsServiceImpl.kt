/*
 * Implements the statistics service by forwarding each event to every injected collector. It also
 * stores a yes/no opt-in for statistics collection on the application metadata entity. The getter
 * reads that flag from the database once and then serves it from memory. The setter writes the
 * database first and then the in-memory copy, both under this object's lock, so readers see the
 * new value at once.
 */
package jetbrains.charisma.statistics

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.statistics.StatisticsCollector
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.api.statistics.StatisticsService
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.xdBooleanProp

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The private setter limits writes to this file, so the service's isAllowedToCollectStat setter is
 * the only writer.
 */
var XdApplicationMetaData.allowStatisticsCollection : Boolean by xdBooleanProp()
    private set

@Component("statService")
@LocalScoped
class StatisticsServiceImpl : StatisticsService {
    companion object : KLogging()

    @Autowired
    lateinit var statisticsCollectors: Collection<StatisticsCollector>

    // Cached flag, loaded from the database on first read
    private var _isAllowedToCollectStat: Boolean? = null

    override var isAllowedToCollectStat: Boolean
        get() {
            // The cache is read without the lock; on a miss the database is read outside the lock,
            // so two concurrent first reads may both query, but a value already cached is kept.
            val savedValue = _isAllowedToCollectStat
            if (savedValue != null) {
                return savedValue
            }
            val allow = transactionalReadonly {
                xdApplicationMetaData.allowStatisticsCollection
            }
            synchronized(this) {
                // Returning the cached value here stops an older database read from overwriting a
                // value a setter stored while that read was in flight.
                _isAllowedToCollectStat?.let { return it }
                _isAllowedToCollectStat = allow
            }
            return allow
        }
        set(value) {
            // The database is written before the cache, so if the transaction throws, the cached
            // value stays unchanged.
            transactional {
                xdApplicationMetaData.allowStatisticsCollection = value
            }
            synchronized(this) {
                _isAllowedToCollectStat = value
            }
        }

    override fun logEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String?>?, clientData: Map<String, String>?) {
        // Collectors are called one after another in the collection's iteration order; an
        // exception from one stops delivery to the rest.
        statisticsCollectors.forEach {
            it.logEvent(feature, timestamp, eventFields, clientData)
        }
    }

    override fun logEvent(feature: StatisticsProvider, feedback: Boolean, timestamp: Long, eventFields: Map<String, String?>?, clientData: Map<String, String>?) {
        statisticsCollectors.forEach {
            it.logEvent(feature, feedback, timestamp, eventFields, clientData)
        }
    }

    /**
     * This server-side variant passes no client data to the collectors.
     */
    override fun logServerEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String?>?) {
        statisticsCollectors.forEach {
            it.logServerEvent(feature, timestamp, eventFields)
        }
    }
}
