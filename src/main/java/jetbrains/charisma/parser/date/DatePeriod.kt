/*
 * Describes a span of time by its from and to bounds, used for matching dates and offering
 * suggestions.
 */
package jetbrains.charisma.parser.date

import java.util.TimeZone
import org.joda.time.DateTime

interface DatePeriod {
    val from: Long

    val to: Long

    val description: String?

    val referenceDate: DateTime

    val shouldSuggest: Boolean
        get() = true

    fun getName(zone: TimeZone): String?

    fun matches(date: Long?): Boolean
}
