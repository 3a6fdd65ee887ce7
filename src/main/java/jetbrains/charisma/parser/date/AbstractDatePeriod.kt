/*
 * Gives date periods an inclusive range check and the time zone to use for the current viewer.
 */
package jetbrains.charisma.parser.date

import jetbrains.charisma.persistent.getXdApplicationMetaData
import jetbrains.charisma.service.getUserProfileService
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import org.joda.time.DateTimeZone

abstract class AbstractDatePeriod : DatePeriod {
    /**
     * Both bounds are inclusive, and a null date never matches.
     */
    override fun matches(date: Long?) = date != null && from <= date && date <= to

    val currentTimeZone: DateTimeZone
        get() {
            val currentUser = getLoggedInUserOrNull()
            var timeZone = currentUser?.let {
                getUserProfileService().getGeneralUserProfile(it).timeZone
            }

            // Falls back to the application-wide zone when nobody is logged in or the user's
            // profile sets no zone.
            if (timeZone == null) {
                timeZone = getXdApplicationMetaData().timezone
            }
            return timeZone
        }
}
