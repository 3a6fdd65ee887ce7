package jetbrains.charisma.persistent

import java.util.Optional

import jetbrains.charisma.authentication.AuthenticationManager
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getAuthenticationManager(): AuthenticationManager = ServiceLocator.getBean("authenticationManager") as AuthenticationManager

/**
 * The user the current request acts for; empty when nobody is signed in.
 */
fun getCurrentUser(): Optional<XdUser> = Optional.ofNullable(loggedInUserOrNull)
