/*
 * Exposes the comment security bean, looked up by its Spring name on every call, as a Kotlin
 * property and a Java-callable function.
 */
@file:JvmName("IssueCommentSecurityKt")

package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueCommentSecurity: IssueCommentSecurity get() = ServiceLocator.getBean("issueCommentSecurity") as IssueCommentSecurity

@JvmName("issueCommentSecurity")
fun getIssueCommentSecurity(): IssueCommentSecurity = issueCommentSecurity
