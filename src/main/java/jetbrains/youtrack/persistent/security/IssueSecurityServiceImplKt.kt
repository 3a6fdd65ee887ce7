@file:JvmName("IssueSecurityServiceImplKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Fails with a cast exception if the bean under this name is not this implementation.
 */
public fun getIssueSecurityService(): IssueSecurityServiceImpl {
    return ServiceLocator.getBean("issueSecurityService") as IssueSecurityServiceImpl
}
