/*
 * Maps localization ids to date format descriptors and hands out a descriptor's formatters or
 * patterns. Every public getter goes through getFormatDescriptorById, which looks the id up in the
 * formatters map built in the init block. Any id not in that map, including null, falls back to
 * defaultFormatter. The map is filled once at construction and never changes afterwards.
 */
package jetbrains.charisma.date

import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service

@Service("dateTimeFormatters")
class DateTimeFormattersImpl : DateTimeFormatters {
  /**
   * Keyed by each descriptor's localizationId; associateBy keeps the last descriptor if two share
   * an id.
   */
  val formatters: Map<String, FormatDescriptor>
  /**
   * Fallback for unknown ids; its patterns are the same as those of the medium_with_24h entry.
   */
  val defaultFormatter = FormatDescriptor(
    "youtrack.datefieldfromat.default",
    "d MMM yyyy HH:mm",
    "d MMM yyyy",
    "d MMM",
    "MMM yyyy",
    "d"
  )


  override fun getFormatterForName(name: String?): DateTimeFormatter {
    return getFormatDescriptorById(name).dateTimeFormatter
  }

  override fun getDateFormatterForName(name: String?): DateTimeFormatter {
    return getFormatDescriptorById(name).dateFormatter
  }

  /**
   * A plain map lookup with an elvis fallback, so no name makes it fail:
   * "youtrack.datefieldformat.iso_format_with_time" gives dateTimePattern "yyyy-MM-dd'T'HH:mm:ss",
   * while null gives "d MMM yyyy HH:mm".
   */
  fun getFormatDescriptorById(localizationId: String?): FormatDescriptor {
    return formatters[localizationId] ?: defaultFormatter
  }

  override fun getPatternForName(name: String?): String {
    return getFormatDescriptorById(name).dateTimePattern
  }

  override fun getDatePatternForName(name: String?): String {
    return getFormatDescriptorById(name).datePattern
  }

  init {
    // Seven descriptors, indexed by their localizationId.
    formatters = listOf(
      FormatDescriptor(
        "youtrack.datefieldformat.short_dayfirst_with_time",
        "dd/MM/yy HH:mm",
        "dd/MM/yy",
        "dd/MM",
        "MM/yy",
        "dd"
      ),
      FormatDescriptor(
        "youtrack.datefieldfromat.short_monthfirst_with_time",
        "MM/dd/yy HH:mm",
        "MM/dd/yy",
        "MM/dd",
        "MM/yy",
        "dd"
      ),
      FormatDescriptor(
        "youtrack.datefieldformat.medium_with_24h",
        "d MMM yyyy HH:mm",
        "d MMM yyyy",
        "d MMM",
        "MMM yyyy",
        "d"
      ),
      FormatDescriptor(
        "youtrack.datefieldformat.medium_with_AM_PM",
        "d MMM yyyy hh:mm aaa",
        "d MMM yyyy",
        "d MMM",
        "MMM yyyy",
        "d"
      ),
      FormatDescriptor(
        "youtrack.datefieldformat.long_with_24h",
        "d MMMM yyyy HH:mm:ss",
        "d MMMM yyyy",
        "d MMMM",
        "MMMM yyyy",
        "d"
      ),
      FormatDescriptor(
        "youtrack.datefieldformat.long_with_AM_PM",
        "d MMMM yyyy hh:mm:ss aaa",
        "d MMMM yyyy",
        "d MMMM",
        "MMMM yyyy",
        "d"
      ),
      FormatDescriptor(
        "youtrack.datefieldformat.iso_format_with_time",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd",
        "MM-dd",
        "yyyy-MM",
        "dd"
      )
    ).associateBy { it.localizationId }
  }
}
