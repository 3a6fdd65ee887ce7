package jetbrains.charisma.persistent.link

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.kt
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.util.SingletonEntity
import kotlin.reflect.KProperty

/**
 * The issues linked to one issue through one link type in one direction, as [issuesView] shows them. Adding an
 * issue to [issues] links it, removing one unlinks it; [deleteAction] is what deleting the whole link does.
 */
@RestPublic
open class IssueLink(
        @get:JsonIgnore val issuesView: IssuesView? = null,
        @get:JsonIgnore val directedLink: DirectedLink? = null,
        @get:JsonIgnore val deleteAction: (() -> Unit)? = null
) : SingletonEntity() {

    override val id: String
        get() = directedLink?.issueLinkId() ?: super.id

    open val direction: LinkDirection? by readOnlyDelegate { directedLink?.direction }

    open val linkType: IssueLinkType? by readOnlyDelegate {
        directedLink?.let { XodusDatabase.wrap(IssueLinkType::class.java, it.prototype.entity) }
    }

    open var issues: Collection<Issue> by object : PropertyDelegate<Any?, Collection<Issue>>() {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Collection<Issue> =
                if (hasPojoValue(property.name)) super.getValue(thisRef, property) else LinkedIssues()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Collection<Issue>) {
            if (issuesView == null) return super.setValue(thisRef, property, value)
            // the issues linked now come from a view of their own: [issuesView] loads once, and shows the change only when first read after it
            val linked = LinkedIssues(IssuesView(issuesView.issue, Int.MAX_VALUE))
            val wanted = value.map { it.find() }
            linked.filter { it !in wanted }.forEach { linked.remove(it) }
            wanted.filter { it !in linked }.forEach { linked.add(it) }
        }
    }.resource(CustomChildLinkSequenceResourceFactory)

    open fun delete() {
        deleteAction?.invoke()
    }

    private inner class LinkedIssues(private val view: IssuesView? = issuesView) : AbstractMutableCollection<Issue>() {
        private val current: List<Issue>
            get() = view?.linkedIssues?.get(directedLink)?.issueLinks.orEmpty().map { it.to.kt<Issue>() }

        override val size: Int get() = current.size

        override fun iterator(): MutableIterator<Issue> {
            val items = current.iterator()
            return object : MutableIterator<Issue> {
                private var last: Issue? = null
                override fun hasNext() = items.hasNext()
                override fun next() = items.next().also { last = it }
                override fun remove() {
                    last?.let { this@LinkedIssues.remove(it) }
                }
            }
        }

        override fun add(element: Issue): Boolean {
            val (source, target) = ends(element)
            directedLink!!.prototype.link(source, target)
            return true
        }

        override fun remove(element: Issue): Boolean {
            val (source, target) = ends(element)
            directedLink!!.prototype.unlink(source, target)
            return true
        }

        // Only who may link the viewed issue links or unlinks it. The viewed issue is the source of an outward or undirected link and the target of an inward one.
        private fun ends(element: Issue): Pair<XdIssue, XdIssue> {
            val issue = issuesView!!.issue
            issue.kt<Issue>().assertCanLink()
            val other = element.find().xdEntity
            return if (directedLink!!.direction == LinkDirection.INWARD) other to issue else issue to other
        }
    }
}
