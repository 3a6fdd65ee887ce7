/*
 * Query helpers for statistics. One collects the distinct profiles of users who are not banned and
 * are not the guest. The other chooses between an exact and an approximate count, based on an
 * entity count the caller supplies.
 */
package jetbrains.charisma.statistics

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size

private const val MAX_USERS_FOR_SIZE = 100_000

fun activeUserProfiles(): XdQuery<XdUserProfile> {
    return XdUser.allUsers
            .filter { it.banned ne true }
            .exclude(userService.guest)
            .mapDistinct(XdUser::profile)
}

// Uses the cheaper rough size for large entity counts
fun XdQuery<out XdEntity>.smartSize(entityCount: Int): Int {
    // For example, an entityCount of 100_000 still uses the exact size(), while 100_001 switches
    // to roughSize().
    return if (entityCount > MAX_USERS_FOR_SIZE) roughSize() else size()
}
