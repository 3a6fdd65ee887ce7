/*
 * Gives top-level access to the PerRequestSecurityCache bean and to the logged-in user's cache
 * object inside it.
 */
@file:JvmName("PerRequestSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

val perRequestSecurityCache: PerRequestSecurityCache
    get() = ServiceLocator.getBean("perRequestSecurityCache") as PerRequestSecurityCache

public fun getLoggedInUserPerRequestSecurityCache(): PerRequestUserSecurityCache {
    // Goes through forUser, so it shares the map entry with any other check for that user.
    return perRequestSecurityCache.forUser(loggedInUser)
}
