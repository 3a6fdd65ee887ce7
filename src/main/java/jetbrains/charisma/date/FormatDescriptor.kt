/*
 * Holds a named set of patterns and builds two Joda formatters when constructed. The date-time
 * formatter prints the full pattern, and the date formatter prints only the date. Both parse the
 * shorter date, no-year and month forms, and the date-time formatter also parses full input.
 * presentation joins a localized name with a fixed sample date printed by the date-time formatter.
 */
package jetbrains.charisma.date

import jetbrains.youtrack.core.l10n.localizer
import mu.KLogging
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

open class FormatDescriptor(
        val localizationId: String,
        val dateTimePattern: String,
        val datePattern: String,
        val dateNoYearPattern: String,
        val monthPattern: String,
        val dayPattern: String
) {
    companion object: KLogging() {
        private val TEST_DATE = DateTime(2000, 12, 31, 23, 59, 59, 0, DateTimeZone.UTC)
    }

    val dateTimeFormatter: DateTimeFormatter
    val dateFormatter: DateTimeFormatter

    init {
        // Parsers for full date, date without year, and month with year. Any of them can match
        // input when parsing.
        val dateParsers = listOf(datePattern, dateNoYearPattern, monthPattern).map { p -> DateTimeFormat.forPattern(p).parser }
        dateFormatter = DateTimeFormatterBuilder().append(DateTimeFormat.forPattern(datePattern).printer, dateParsers.toTypedArray()).toFormatter()
        val dateTimeFormat = DateTimeFormat.forPattern(dateTimePattern)
        // The date-time parser is added after the date parsers, so input with or without a time
        // parses, while printing always uses dateTimePattern.
        dateTimeFormatter = DateTimeFormatterBuilder().append(dateTimeFormat.printer, (dateParsers + dateTimeFormat.parser).toTypedArray()).toFormatter()
    }

    /**
     * A missing localization is logged and the raw id is shown instead. For example, "d MMM yyyy
     * HH:mm" in an English locale gives "<name> (31 Dec 2000 23:59)".
     */
    val presentation: String get () {
        return try {
            localizer.localizedMsg(localizationId)
        } catch (ex: RuntimeException) {
            logger.error("LocalizationID: $localizationId was not found. Please update localization file", ex)
            localizationId
        } + ' ' + '(' + TEST_DATE.toString(dateTimeFormatter.withLocale(localizer.locale)) + ')'
    }
}
