/*
 * Exposes the issueSecurity bean through a property and a Java getter, looked up on every access.
 */
@file:JvmName("IssueSecurityKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueSecurity: IssueSecurity
    get() = ServiceLocator.getBean("issueSecurity") as IssueSecurity

@JvmName("issueSecurity")
fun getIssueSecurity(): IssueSecurity = issueSecurity
