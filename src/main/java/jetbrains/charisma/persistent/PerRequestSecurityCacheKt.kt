/*
 * Top-level accessors that fetch the security cache bean by name and, for the logged-in user, that
 * user's cache.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getPerRequestSecurityCache(): PerRequestSecurityCache = ServiceLocator.getBean("perRequestSecurityCache") as PerRequestSecurityCache

fun getLoggedInUserPerRequestSecurityCache(): PerRequestUserSecurityCache = getPerRequestSecurityCache().forUser(xdLoggedInUser)
