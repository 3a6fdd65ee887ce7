/*
 * Resolves named date formats by localization id from a fixed map of static descriptors, one
 * locale-dependent descriptor per server locale, and a default for unknown or null ids. Every
 * lookup goes through getFormatDescriptorById and then reads a pattern or a Joda formatter from
 * the chosen descriptor.
 */
package jetbrains.charisma.date

import jetbrains.youtrack.core.l10n.localizer
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

@Service("dateTimeFormatters")
class DateTimeFormatters {
    companion object {
        const val LOCALE_DEPENDENT_FORMATTER_ID = "youtrack.datefieldformat.iso_format_with_time"
    }

    /**
     * Used for any id that matches nothing else. Its patterns equal the medium 24h entry, but its
     * id is not in the static map.
     */
    val defaultFormatter = FormatDescriptor("youtrack.datefieldfromat.default", "d MMM yyyy HH:mm", "d MMM yyyy", "d MMM", "MMM yyyy", "d")

    private val staticFormatters: Map<String, FormatDescriptor> = listOf(
            FormatDescriptor("youtrack.datefieldformat.short_dayfirst_with_time", "dd/MM/yyyy HH:mm", "dd/MM/yyyy", "dd/MM", "MM/yyyy", "dd"),
            FormatDescriptor("youtrack.datefieldfromat.short_monthfirst_with_time", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "MM/dd", "MM/yyyy", "dd"),
            FormatDescriptor("youtrack.datefieldformat.medium_with_24h", "d MMM yyyy HH:mm", "d MMM yyyy", "d MMM", "MMM yyyy", "d"),
            FormatDescriptor("youtrack.datefieldformat.medium_with_AM_PM", "d MMM yyyy hh:mm aaa", "d MMM yyyy", "d MMM", "MMM yyyy", "d"),
            FormatDescriptor("youtrack.datefieldformat.long_with_24h", "d MMMM yyyy HH:mm:ss", "d MMMM yyyy", "d MMMM", "MMMM yyyy", "d"),
            FormatDescriptor("youtrack.datefieldformat.long_with_AM_PM", "d MMMM yyyy hh:mm:ss aaa", "d MMMM yyyy", "d MMMM", "MMMM yyyy", "d"),
            FormatDescriptor("youtrack.datefieldformat.human_readable_format_with_time", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM-dd", "yyyy-MM", "dd")
    ).associateBy { it.localizationId }

    /**
     * Keyed by server locale, so switching the server locale builds and caches a new descriptor
     * with that locale's separator.
     */
    private val localeDependentFormatDescriptors = ConcurrentHashMap<Locale, FormatDescriptor>()

    private val localeDependentFormatDescriptor: FormatDescriptor
        get() = localeDependentFormatDescriptors.computeIfAbsent(localizer.serverLocale) {
            // The localized separator is quoted so that Joda prints it as literal text between
            // date and time.
            FormatDescriptor(LOCALE_DEPENDENT_FORMATTER_ID, "yyyy-MM-dd'${localizer.localizedMsgInServerLocale("DateFormatPresentations.date_time_separator")}'HH:mm:ss",
                    "yyyy-MM-dd", "MM-dd", "yyyy-MM", "dd")
        }

    fun getFormatterForName(name: String?): DateTimeFormatter = getFormatDescriptorById(name).dateTimeFormatter

    fun getDateFormatterForName(name: String?): DateTimeFormatter = getFormatDescriptorById(name).dateFormatter

    /**
     * Static ids win. The locale-dependent id is not in the map, so it reaches the second check.
     * For example, null or "x" yields defaultFormatter.
     */
    fun getFormatDescriptorById(localizationId: String?): FormatDescriptor {
        return staticFormatters[localizationId]
                ?: if (localizationId == LOCALE_DEPENDENT_FORMATTER_ID) localeDependentFormatDescriptor else defaultFormatter
    }

    fun getPatternForName(name: String?): String = getFormatDescriptorById(name).dateTimePattern

    fun getDatePatternForName(name: String?): String = getFormatDescriptorById(name).datePattern

    /**
     * Tells whether the id resolves to something other than the default, by comparing date
     * formatters.
     */
    fun hasDateFormatter(formatterId: String) = getDateFormatterForName(formatterId) != defaultFormatter.dateFormatter

    /**
     * Static ids in declaration order, since associateBy keeps insertion order, followed by the
     * locale-dependent id. The default's id is never listed.
     */
    fun getFormatterIds(): Sequence<String> = staticFormatters.keys.asSequence() + LOCALE_DEPENDENT_FORMATTER_ID
}
