/*
 * Exposes a top-level property that looks up the attachment security bean by name from the service
 * locator on each read.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueAttachmentSecurityService: jetbrains.youtrack.persistent.security.IssueAttachmentSecurityServiceImpl get() {
    val serviceName = "issueAttachmentSecurityService"
    return ServiceLocator.getBean(serviceName) as jetbrains.youtrack.persistent.security.IssueAttachmentSecurityServiceImpl
}
