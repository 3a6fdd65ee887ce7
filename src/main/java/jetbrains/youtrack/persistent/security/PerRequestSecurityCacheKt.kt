@file:JvmName("PerRequestSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.springframework.configuration.runtime.ServiceLocator

public fun getPerRequestSecurityCache(): PerRequestSecurityCache {
    return ServiceLocator.getBean("perRequestSecurityCache") as PerRequestSecurityCache
}

/**
 * Lookups go to the cache of the currently logged-in user.
 */
public fun getLoggedInUserPerRequestSecurityCache(): PerRequestUserSecurityCache {
    return getPerRequestSecurityCache().forUser(xdLoggedInUser)
}
