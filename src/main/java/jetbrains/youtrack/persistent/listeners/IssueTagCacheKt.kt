/*
 * Looks up the IssueTagCache bean by name on every property access.
 */
@file:JvmName("IssueTagCacheKt")

package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueTagCache: IssueTagCache
    get() = ServiceLocator.getBean("issueTagCache") as IssueTagCache
