/*
 * Represents an unnamed period given by explicit bounds, compared by value.
 */
package jetbrains.charisma.parser.date

import java.util.TimeZone
import org.joda.time.DateTime

open class RangeDatePeriod(override val from: Long, override val to: Long) : AbstractDatePeriod() {
    override val description: String? = null

    /**
     * Builds the smallest range covering both periods; for example, 10..20 and 15..30 give 10..30.
     */
    constructor(datePeriod1: DatePeriod, datePeriod2: DatePeriod) :
            this(Math.min(datePeriod1.from, datePeriod2.from), Math.max(datePeriod1.to, datePeriod2.to))

    override fun getName(zone: TimeZone): String? = null

    override val referenceDate: DateTime
        get() = DateTime(from, currentTimeZone)

    /**
     * Agrees with equals, which looks only at the two bounds.
     */
    override fun hashCode(): Int = from.hashCode() xor to.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !is RangeDatePeriod) {
            return false
        } else {
            return from == other.from && to == other.to
        }
    }
}
