package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.basicSecurityCache
import jetbrains.youtrack.persistent.security.securityService
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

val security: Security
    get() = ServiceLocator.getBean("security") as Security

@JvmName("security")
fun getSecurity(): Security = security

val principalManager: PrincipalManager
    get() = ServiceLocator.getBean("principalManager") as PrincipalManager

@JvmName("principalManager")
fun getPrincipalManager(): PrincipalManager = principalManager

/**
 * The user the current request or job acts for; null when no principal is set on this thread.
 */
val loggedInUserOrNull: XdUser?
    get() = principalManager.getPrincipal()

@JvmName("loggedInUserOrNull")
fun getLoggedInUserOrNull(): XdUser? = loggedInUserOrNull

val xdLoggedInUserOrNull: XdUser?
    get() = loggedInUserOrNull

/**
 * The user the current request or job acts for, the guest when none is set.
 */
val loggedInUser: XdUser
    get() = loggedInUserOrNull ?: security.guest.toXd()

@JvmName("loggedInUser")
fun getLoggedInUser(): XdUser = loggedInUser

@JvmName("isAccessibleTo")
fun XdEntity.isAccessible(operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean =
        securityService.isAccessible(this, operation, user)

fun isAccessible(xdEntity: XdEntity, operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean =
        securityService.isAccessible(xdEntity, operation, user)

fun <T : XdEntity> Iterable<T>.filterReadAccessible(user: XdUser = loggedInUser): List<T> =
        filter { securityService.isAccessible(it, Operation.READ, user) }

fun <T : XdEntity> Sequence<T>.filterReadAccessible(user: XdUser = loggedInUser): Sequence<T> =
        filter { securityService.isAccessible(it, Operation.READ, user) }

/**
 * Whether the entity's visibility settings let the user see it.
 */
@JvmName("isPermittedTo")
fun SecurityCompatible.isPermitted(user: XdUser): Boolean = isPermitted(user, basicSecurityCache)

fun isPermitted(compatible: SecurityCompatible, user: XdUser): Boolean = compatible.isPermitted(user)
