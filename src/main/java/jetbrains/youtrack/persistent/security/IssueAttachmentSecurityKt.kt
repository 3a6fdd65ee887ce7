/*
 * Fetches the attachment security bean by its Spring name on every read of the property.
 */
@file:JvmName("IssueAttachmentSecurityKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueAttachmentSecurity: IssueAttachmentSecurity get() = ServiceLocator.getBean("issueAttachmentSecurity") as IssueAttachmentSecurity
