/*
 * Calls the action with the If-Unmodified-Since header as epoch milliseconds, only for
 * non-read-only methods that send that header. An unparsable date raises 400 Bad Request.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.gaprest.filters.gapRequest

import javax.ws.rs.BadRequestException

import org.apache.http.client.utils.DateUtils

val readonlyHttpMethods = setOf("GET", "OPTIONS", "HEAD")

fun ifHasUnmodifiedSince(action: (Long) -> Unit) {
    if (gapRequest?.method !in readonlyHttpMethods) {
        gapRequest?.getHeader("If-Unmodified-Since")
                ?.also {
                    val date = DateUtils.parseDate(it) ?: throw BadRequestException("Invalid If-Unmodified-Since header value: $it. Date value expected.")

                    action(date.time)
                }
    }
}
