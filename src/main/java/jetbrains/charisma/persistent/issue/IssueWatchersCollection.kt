/*
 * Adapts a query of watching users into a MutableCollection of IssueWatcher for one issue. Size,
 * emptiness and membership delegate to the query, and iteration wraps each user in a fresh
 * IssueWatcher. Removal and clearing call unwatch on the issue, while adding reports success
 * without changing anything. Both retainAll and the iterator's remove throw
 * UnsupportedOperationException.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.tag.unwatch
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.size
import kotlinx.dnq.toXd

class IssueWatchersCollection(
        var watchers: XdQuery<out XdUser>,
        val issue: XdIssue) : MutableCollection<IssueWatcher> {

    override val size: Int
        get() = watchers.size()

    override fun contains(element: IssueWatcher): Boolean {
        // A watcher with a null user passes null to the query's contains check.
        return watchers.contains(element.user?.xdEntity)
    }

    override fun containsAll(elements: Collection<IssueWatcher>): Boolean {
        return elements.all { contains(it) }
    }

    override fun isEmpty() = watchers.isEmpty()

    // Adding through this view does nothing
    override fun add(element: IssueWatcher): Boolean {
        return true
    }

    override fun addAll(elements: Collection<IssueWatcher>): Boolean {
        return true
    }

    override fun clear() {
        // Each user yielded by the query is unwatched in turn.
        for (watcher in watchers.asIterable()) {
            issue.unwatch(watcher)
        }
    }

    override fun iterator() = object : MutableIterator<IssueWatcher> {

        val it = watchers.asIterable().iterator()

        override fun hasNext() = it.hasNext()

        override fun next(): IssueWatcher {
            val xdUser = it.next()
            // Every call builds a new IssueWatcher, so two iterations never return the same
            // instances.
            return IssueWatcher(XodusDatabase.wrap(User::class.java, xdUser.entity), issue, true)
        }

        override fun remove() {
            throw UnsupportedOperationException("not implemented")
        }

    }

    override fun remove(element: IssueWatcher): Boolean {
        // Returns true even if the user was not watching the issue.
        issue.unwatch(element.user!!.entity.toXd<XdUser>())
        return true
    }

    override fun removeAll(elements: Collection<IssueWatcher>): Boolean {
        for (e in elements) {
            // A watcher with a null user throws part-way through, leaving the earlier unwatch
            // calls already applied.
            issue.unwatch(e.user!!.entity.toXd<XdUser>())
        }
        return true
    }

    override fun retainAll(elements: Collection<IssueWatcher>): Boolean {
        throw UnsupportedOperationException("not implemented")
    }
}
