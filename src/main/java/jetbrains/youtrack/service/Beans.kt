/*
 * Top-level getters fetch named beans from ServiceLocator on every read and cast each one to its
 * service type.
 */
package jetbrains.youtrack.service

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The `as` cast throws ClassCastException if the registered bean has a different type.
 */
val issueDuplicateService: IssueDuplicateService
  get() = ServiceLocator.getBean("issueDuplicateService") as IssueDuplicateService

val userSessionTracker: UserSessionTracker
  get() = ServiceLocator.getBean("userSessionTracker") as UserSessionTracker
