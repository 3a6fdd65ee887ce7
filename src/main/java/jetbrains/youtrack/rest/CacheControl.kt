/*
 * Marks an HTTP response as cacheable for one year, through both an absolute Expires date and a
 * relative Cache-Control max-age.
 */
package jetbrains.youtrack.rest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.servlet.http.HttpServletResponse

/**
 * 365 days × 86,400 seconds; the millis constant is the same span times 1000.
 */
private const val SECONDS_IN_ONE_YEAR = 31536000L
private const val MILLIS_IN_ONE_YEAR = 31536000000L
private const val FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z"

fun cacheForOneYear(response: HttpServletResponse) {
    val dateFormatter = SimpleDateFormat(FORMAT_PATTERN, Locale.US)
    dateFormatter.timeZone = TimeZone.getTimeZone("GMT")
    response.setHeader("Expires", dateFormatter.format(Date(System.currentTimeMillis() + MILLIS_IN_ONE_YEAR)))
    response.setHeader("Cache-Control", "max-age=${SECONDS_IN_ONE_YEAR}")
}
