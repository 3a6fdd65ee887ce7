/*
 * Gives top-level access to the SecurityService bean, fetched by name on each read.
 */
@file:JvmName("SecurityServiceKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val securityService: SecurityService
    get() = ServiceLocator.getBean("securityService") as SecurityService
