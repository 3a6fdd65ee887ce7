/*
 * Models one entry of a user's recent issues as a REST entity built from optional recent-item
 * data. The issue property wraps the stored issue entity. Access follows the issue's READ
 * permission. An update passes the entity's pinned flag and date to the recent issues service for
 * the logged-in user.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugin.RecentItemData
import jetbrains.charisma.plugin.RecentItemType
import jetbrains.charisma.service.recentIssuesService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.isAccessible

open class RecentIssue(data: RecentItemData<XdIssue>? = null) : RecentItemType<XdIssue>(data) {

    // Wraps the issue of the data given at construction
    val issue: Issue? by readOnlyDelegate {
        data?.item?.let { XodusDatabase.wrap(Issue::class.java, it.entity) }
    }

    override fun isAccessible(): Boolean {
        // With no data or no item, the entry counts as inaccessible.
        return data?.item?.isAccessible(Operation.READ) ?: false
    }

    override fun updateFrom(that: Entity) {
        that as RecentIssue
        // Fields the incoming entity does not provide are passed to the service as null.
        val pinned = if (that.provides(RecentIssue::pinned)) that.pinned else null
        val time = if (that.provides(RecentIssue::date)) that.date else null
        issue?.xdEntity?.let {
            recentIssuesService.update(RecentItemData(it, time, pinned, true), loggedInUser)
        }
    }
}
