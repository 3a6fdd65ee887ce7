/*
 * Adapts the generic recent-items service to issues, stored per user as XdRecentIssue rows. Rows
 * are loaded into a map keyed by issue and saved back one item at a time. They are exposed as
 * RecentIssue views, and findItem resolves a view back to its issue or throws NotFoundException.
 */
package jetbrains.charisma.service

import java.util.concurrent.ConcurrentHashMap
import javax.ws.rs.NotFoundException
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.RecentIssue
import jetbrains.charisma.plugin.RecentItemData
import jetbrains.charisma.plugin.RecentItemsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdRecentIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tryFindById
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Service

@Service
@LocalScoped
class RecentIssuesService : RecentItemsService<XdIssue, RecentIssue>() {
    override fun mapRecentItem(data: RecentItemData<XdIssue>): RecentIssue = RecentIssue(data)

    override fun loadFromDatabase(user: XdUser): ConcurrentHashMap<XdIssue, RecentItemData<XdIssue>> {
        val recentItems = XdRecentIssue.filter { it.user.eq(user) }
        return ConcurrentHashMap<XdIssue, RecentItemData<XdIssue>>().apply {
            // Every loaded entry gets false as its last flag, and a second row for the same issue
            // overwrites the first in the map.
            recentItems.asSequence().forEach { put(it.issue, RecentItemData(it.issue, it.date, it.pinned, false)) }
        }
    }

    override fun save(user: XdUser, itemData: RecentItemData<XdIssue>) {
        XdRecentIssue.findOrNew {
            issue = itemData.item
            this.user = user
        }.apply {
            // A null pinned flag leaves the stored value untouched.
            itemData.pinned?.let { pinned = it }

            when {
                itemData.date != null -> date = itemData.date
                // An explicit date wins; otherwise an existing date is kept, and only a row with
                // no date gets the current time.
                date == null -> date = System.currentTimeMillis()
            }
        }
    }

    override fun findItem(recentItem: RecentIssue): XdIssue {
        // Prefer the id of the nested issue, fall back to the recent item's own id
        val id = recentItem.let {
            (if (it.provides(RecentIssue::issue)) it.issue?.let { issue -> if (issue.provides(Issue::id)) issue.id else null } else null)
                    ?: (if (it.provides(RecentIssue::id)) it.id else null)
        } ?: throw NotFoundException()
        // An id that matches no issue is reported the same way as a missing id.
        return XdIssue.tryFindById(id) ?: throw NotFoundException()
    }
}
