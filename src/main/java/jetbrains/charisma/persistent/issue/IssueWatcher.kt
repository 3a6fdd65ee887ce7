package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tag.unwatch
import jetbrains.youtrack.persistent.tag.watch
import kotlinx.dnq.toXd

/**
 * A user subscribed to an issue: [isStarred] when the user starred the issue itself rather than one of its duplicates.
 */
@RestPublic
open class IssueWatcher(var user: User? = null, private val xdIssue: XdIssue? = null, var isStarred: Boolean = false) : Entity() {
    override val id: String
        get() = user?.id ?: ""

    val issue: Issue?
        get() = xdIssue?.let { Issue.wrap(it.entity) }

    /**
     * Stars or unstars the issue for the watcher's user as [that] says.
     */
    override fun updateFrom(that: Entity) {
        if (!that.provides(IssueWatcher::isStarred)) return
        val starred = (that as IssueWatcher).isStarred
        val xdUser = user!!.entity.toXd<XdUser>()
        if (starred) xdIssue!!.watch(xdUser) else xdIssue!!.unwatch(xdUser)
        isStarred = starred
    }
}
