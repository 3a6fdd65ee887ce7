package jetbrains.charisma.date

import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service

/**
 * The time zones users and the application may choose from: every zone joda-time knows.
 */
@Service("suitableTimezones")
class SuitableTimezones {
    val timezones: List<DateTimeZone> by lazy {
        DateTimeZone.getAvailableIDs().map { DateTimeZone.forID(it) }
    }

    /**
     * A null id gives the default zone; an unknown one throws IllegalArgumentException.
     */
    fun getTimezone(id: String?): DateTimeZone = if (id == null) getDefault() else DateTimeZone.forID(id)

    fun getDefault(): DateTimeZone = DateTimeZone.getDefault()

    /**
     * For example "(UTC+03:00) Europe/Moscow", with the zone's current offset.
     */
    fun getHumanReadablePresentation(id: String): String {
        val offset = getTimezone(id).getOffset(System.currentTimeMillis()) / 60000
        val sign = if (offset < 0) "-" else "+"
        return "(UTC%s%02d:%02d) %s".format(sign, Math.abs(offset) / 60, Math.abs(offset) % 60, id)
    }
}
