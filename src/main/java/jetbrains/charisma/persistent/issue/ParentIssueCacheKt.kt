/*
 * Looks up the ParentIssueCache bean by its default name in ServiceLocator on each access.
 */
@file:JvmName("ParentIssueCacheKt")

package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.spring.runtime.ServiceLocator

val parentIssueCache: ParentIssueCache
    get() {
        val beanName = "parentIssueCache"
        return ServiceLocator.getBean(beanName) as ParentIssueCache
    }
