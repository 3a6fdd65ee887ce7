package jetbrains.youtrack.service

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up on every read, never cached; a mismatched bean type throws ClassCastException.
 */
val IssueDuplicateService: IssueDuplicateService
  get() = ServiceLocator.getBean("issueDuplicateService") as IssueDuplicateService

val UserSessionTracker: UserSessionTracker
  get() = ServiceLocator.getBean("userSessionTracker") as UserSessionTracker
