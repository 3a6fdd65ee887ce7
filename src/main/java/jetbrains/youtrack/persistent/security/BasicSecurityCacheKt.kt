/*
 * Exposes the basicSecurityCache bean as a top-level value, fetched from the service locator.
 */
@file:JvmName("BasicSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val basicSecurityCache: BasicSecurityCache = ServiceLocator.getBean("basicSecurityCache") as BasicSecurityCache
