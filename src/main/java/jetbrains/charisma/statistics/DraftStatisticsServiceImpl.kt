/*
 * Records how long a draft took to create. The duration is sorted into a time bucket, and one
 * server event is logged through a provider bean chosen by UI kind and bucket start.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.stereotype.Component

@Component("draftStatisticsService")
class DraftStatisticsServiceImpl : DraftStatisticsService {
    enum class TimeBucket(val eventPrefix: String, val from: Int, val to: Int) {
        INT_0_20("0sec-20sec", 0, 20),
        INT_20_1("20sec-1min", 20, 60),
        INT_1_25("1min-2,5min", 60, 150),
        INT_25_5("2,5min-5min", 150, 300),
        INT_5_10("5min-10min", 300, 600),
        INT_10_30("10min-30min", 600, 1800),
        INT_30("30min-more", 1800, Int.MAX_VALUE);

        /**
         * Ranges are half-open, so 60 seconds falls in INT_1_25, not INT_20_1.
         */
        fun matches(interval: Long): Boolean {
            return from <= interval && interval < to
        }
    }

    override fun reportDraftCreation(time: Long, useSimplifiedUI: Boolean) {
        // time is divided by 1000 to get seconds; for example, 90000 gives 90, which is bucket
        // INT_1_25. Negative values match no bucket, and nothing is logged.
        val bucket = findTimeBucket(time / 1000) ?: return
        val uiPrefix = if (useSimplifiedUI) "lite-ui-" else "classic-ui-"
        // The bean name is the UI prefix with hyphens removed plus the bucket's from value, for
        // example classicui60 or liteui0.
        statisticsService.logServerEvent(
            ServiceLocator.getBean<StatisticsProvider>("${uiPrefix.replace("-", "")}${bucket.from}")
        )
    }

    private fun findTimeBucket(interval: Long): TimeBucket? {
        return TimeBucket.values().firstOrNull { it.matches(interval) }
    }


}
