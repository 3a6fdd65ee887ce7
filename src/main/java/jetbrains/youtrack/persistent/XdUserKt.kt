/*
 * Resolves the timezone for an optional user, reading it from the general profile looked up by the
 * user's underlying entity.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userProfileService
import org.joda.time.DateTimeZone
import jetbrains.youtrack.core.persistent.user.XdUser

// Anonymous users fall back to the application-wide timezone
fun XdUser?.timezone(): DateTimeZone {
    if (this == null) {
        return xdApplicationMetaData.timezone
    }
    return userProfileService.getGeneralUserProfile(entity).timeZone
}
