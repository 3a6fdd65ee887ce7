/*
 * Parses time-related query parameters (reverse flag, start/end interval, timestamps, sort
 * direction, calendar dates) from a servlet request that may be null. The functions are extensions
 * on a nullable request, so a missing request behaves like a missing parameter. Values that are
 * present but malformed raise bad-request exceptions instead of being ignored.
 */
package jetbrains.youtrack.rest

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException

import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

interface TimeRestParamExtractable {
    /**
     * toBoolean yields true only for "true" in any case; an absent parameter gives null.
     */
    fun HttpServletRequest?.extractNullableReverseParam(): Boolean? {
        return this?.getParameter(REVERSE_PARAM)?.toBoolean()
    }

    /**
     * Either bound may be null, leaving that side open. Equal bounds pass, while start=5 and end=3
     * is rejected.
     */
    fun HttpServletRequest?.extractIntervalParams(): Pair<Long?, Long?>? {
        val startInclusive = extractTimestamp(INTERVAL_START_PARAM)
        val endInclusive = extractTimestamp(INTERVAL_END_PARAM)
        if (startInclusive == null && endInclusive == null) {
            return null
        }
        if (startInclusive != null && endInclusive != null && startInclusive > endInclusive) {
            throw BadRequestException("Incorrect [$INTERVAL_START_PARAM=$startInclusive, $INTERVAL_END_PARAM=$endInclusive) interval: '$INTERVAL_START_PARAM' is bigger than '$INTERVAL_END_PARAM'")
        }
        return Pair(startInclusive, endInclusive)
    }

    /**
     * Only plain digits pass, so "-5" and "1.5" are rejected. An empty value matches the pattern
     * but toLongOrNull gives null, as does a number beyond Long range, so both throw.
     */
    fun HttpServletRequest?.extractTimestamp(paramName: String): Long? {
        val param = this?.getParameter(paramName) ?: return null
        if (param.matches(LONG_REGEXP)) {
            param.toLongOrNull()?.let { return it }
        }
        throw LocalizedBadRequestException("Helpers.incorrect_timestamp", param)
    }


    /**
     * Ascending (true) unless the value is exactly "descending"; the comparison is case-sensitive.
     */
    fun HttpServletRequest?.extractSortingType(paramName: String): Boolean {
        return this?.getParameter(paramName)?.let { it != SORTING_DESCENDING } ?: true
    }

    fun HttpServletRequest?.extractDate(paramName: String): Long? {
        val param = this?.getParameter(paramName) ?: return null
        // The qualified receiver selects the String overload instead of recursing into this
        // extension.
        return this@TimeRestParamExtractable.extractDate(param)
    }

    fun extractDate(value: String?): Long? {
        val param = value ?: return null
        if (param.matches(ISO_DATE_REGEXP)) {
            try {
                // The parsed day fields are kept but moved to UTC, so the result is midnight UTC
                // of that day.
                return FORMATTER.parseDateTime(param).withZoneRetainFields(DateTimeZone.UTC).millis
            } catch (e: IllegalArgumentException) {
                // An impossible month or day is reported like any other malformed date.
            }
        }
        throw LocalizedBadRequestException("Helpers.incorrect_date", param)
    }

    companion object {

        const val REVERSE_PARAM = "reverse"
        const val INTERVAL_START_PARAM = "start"
        const val INTERVAL_END_PARAM = "end"
        const val SORTING_DESCENDING = "descending"

        /**
         * Regex.matches must cover the whole string, so surrounding text is rejected.
         */
        private val ISO_DATE_REGEXP = Regex("\\d{4}-\\d{2}-\\d{2}")
        private val LONG_REGEXP = Regex("\\d*")
        private val FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd")
    }
}
