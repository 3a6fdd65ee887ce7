/*
 * Fetches the issueIdCache bean from the ServiceLocator on every read and casts it to
 * IssueIdCache.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.service.IssueIdCache
import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueIdCache: IssueIdCache
    get() = ServiceLocator.getBean("issueIdCache") as IssueIdCache
