/*
 * Exposes the issueSecurityService Spring bean as a property that is looked up on each read.
 */
@file:JvmName("IssueSecurityServiceImplKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueSecurityService: IssueSecurityServiceImpl
    get() = ServiceLocator.getBean("issueSecurityService") as IssueSecurityServiceImpl
