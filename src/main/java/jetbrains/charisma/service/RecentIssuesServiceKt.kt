@file:JvmName("RecentIssuesServiceKt")

package jetbrains.charisma.service

import jetbrains.charisma.persistent.issue.RecentIssue
import jetbrains.charisma.plugin.RecentItemsService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.spring.runtime.ServiceLocator

val recentIssuesService: RecentItemsService<XdIssue, RecentIssue>
    get() {
        // The bean is looked up by name on every access; the type arguments are not checked at runtime.
        return ServiceLocator.getBean("recentIssuesService") as RecentItemsService<XdIssue, RecentIssue>
    }
