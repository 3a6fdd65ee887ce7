package jetbrains.charisma.parser.date

import jetbrains.charisma.persistent.getXdApplicationMetaData
import jetbrains.charisma.service.getUserProfileService
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.TimeZone

/**
 * The whole days that a range of XdNamedRange stands for ("today", "this week", "last month", ...), in the current
 * user's time zone and weeks. The last working day is left out: no working days are kept.
 */
class NamedDatePeriod private constructor(name: String, days: (LocalDate, LocalDate) -> Pair<LocalDate, LocalDate>) : AbstractDatePeriod() {
    companion object {
        private fun month(day: LocalDate) = day.withDayOfMonth(1) to day.dayOfMonth().withMaximumValue()

        private fun year(day: LocalDate) = day.withDayOfYear(1) to day.dayOfYear().withMaximumValue()

        /**
         * By the lower-case name: the days of a day and the first day of its week.
         */
        private val ranges: Map<String, (LocalDate, LocalDate) -> Pair<LocalDate, LocalDate>> = mapOf(
                "today" to { d, _ -> d to d },
                "tomorrow" to { d, _ -> d.plusDays(1) to d.plusDays(1) },
                "yesterday" to { d, _ -> d.minusDays(1) to d.minusDays(1) },
                "this week" to { _, w -> w to w.plusDays(6) },
                "last week" to { _, w -> w.minusWeeks(1) to w.minusDays(1) },
                "next week" to { _, w -> w.plusWeeks(1) to w.plusDays(13) },
                "this month" to { d, _ -> month(d) },
                "last month" to { d, _ -> month(d.minusMonths(1)) },
                "next month" to { d, _ -> month(d.plusMonths(1)) },
                "this year" to { d, _ -> year(d) },
                "last year" to { d, _ -> year(d.minusYears(1)) },
                "next year" to { d, _ -> year(d.plusYears(1)) })

        fun find(name: String): NamedDatePeriod? = ranges[name.lowercase()]?.let { NamedDatePeriod(name, it) }
    }

    override val description: String = name

    private val zone = currentTimeZone

    /**
     * The first day of the week counts from Sunday (0), as the profiles keep it.
     */
    private val bounds = LocalDate.now(zone).let { today ->
        val firstDayOfWeek = getLoggedInUserOrNull()?.let { getUserProfileService().getDisplayUserProfile(it).firstDayOfWeek }
                ?: getXdApplicationMetaData().defaultFirstDayOfWeek
        days(today, today.minusDays((today.dayOfWeek % 7 - firstDayOfWeek + 7) % 7))
    }

    override val from: Long = bounds.first.toDateTimeAtStartOfDay(zone).millis

    override val to: Long = bounds.second.plusDays(1).toDateTimeAtStartOfDay(zone).millis - 1

    override val referenceDate: DateTime
        get() = DateTime(from, zone)

    override fun getName(zone: TimeZone): String = description
}
