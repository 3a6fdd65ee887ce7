/*
 * Lets a client read and rearrange the issues of an issue folder's custom order, optionally within
 * a subtask hierarchy. A request first goes through updateFrom, which records the supplied parent
 * and switches on hierarchy mode. doMove then checks UPDATE access and either re-parents and
 * reorders the issue under that parent, or moves it through the ordered-issues provider that each
 * subclass supplies. The issues property streams the folder's filtered issues with skip/top paging
 * and counts ordered ones through a listener whose total backs sortedElementsCount. Each listed
 * issue is exposed as a sub-resource; setting it to null resets that issue's position.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonPropertyOrder

import javax.ws.rs.BadRequestException
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.exodus.entitystore.EntityId
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.delegate.IterableValueWithSubResources
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.db.util.toGap
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.moveLinkedIssue
import jetbrains.youtrack.persistent.resetLinkedIssueOrder
import jetbrains.youtrack.persistent.resetOrder
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlin.reflect.KProperty1

import kotlinx.dnq.query.contains
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd

@JsonPropertyOrder("issues")
abstract class IssueFolderSortOrder(
        protected val folder: IssueFolder? = null,
        @JsonIgnore
        protected val subQuery: String? = null,
        protected val unresolvedOnly: Boolean = false
) : EntityInDatabaseEnabledOrder<Issue, XdIssue>() {

    /**
     * The folder's persistent entity used as the order key; null when the sort order was built
     * without a folder.
     */
    override val key: XdIssueFolder?
        get() = folder?.entity?.toXd()

    override val leading: Issue?
        get() = super.leading

    override val moved: Issue?
        get() = super.moved

    /**
     * Set only by updateFrom, after being re-resolved with findSecured; non-null makes doMove work
     * inside that parent's subtask list.
     */
    private var _parent: Issue? = null
    val parent: Issue? get() = _parent

    /**
     * Turned on by updateFrom whenever the incoming entity provides a parent, even a null one; it
     * changes how leading issues are resolved and whether moved issues get detached from their
     * parents.
     */
    private var useHierarchy: Boolean = false

    override val isSortable: Boolean get() = canUpdate()

    /**
     * Without a folder the order is never accessible.
     */
    override fun isAccessible(): Boolean = folder?.canAccess() ?: false

    abstract override fun canUpdate(): Boolean

    @JsonIgnore
    private var numberOfOrderedFromCallback: Int? = null

    override val sortedElementsCount: Int by integer {
        numberOfOrderedFromCallback ?: 0
    }

    override fun resetOrder() {
        // Clearing the whole order needs UPDATE rights on the folder, not just read access.
        if (!folder!!.xdEntity.isAccessible(Operation.UPDATE)) {
            throw ForbiddenException()
        }
        key?.resetOrder()
    }

    override fun updateFrom(that: Entity) {
        // The hierarchy state is set before delegating to super.updateFrom, so later steps see
        // both parent and useHierarchy.
        if (that.provides(IssueFolderSortOrder::parent)) {
            useHierarchy = true
            _parent = (that as IssueFolderSortOrder).parent?.findSecured()
        }

        super.updateFrom(that)
    }

    override fun doMove(leading: XdIssue?, moved: XdIssue) {
        if (folder!!.xdEntity.isAccessible(Operation.UPDATE)) {
            // The subtask link type is required here; both branches order issues along it.
            val link = issueLinkTypeAux.subtask!!

            if (parent != null) {
                val parentXd = parent!!.xdEntity
                // Under a parent, the leading issue is lifted to the parent's direct child; the
                // moved issue is linked as a subtask if it is not one already, then placed after
                // that child in the parent's per-folder order.
                var moveAfter: XdIssue? = getActualLeadingIssue(leading, parentXd, link)

                if (parentXd !in link.getLinkedIssues(moved, false)) {
                    link.link(parentXd, moved)
                }

                parentXd.moveLinkedIssue(folder!!.xdEntity, moved, moveAfter)

            } else {
                var moveAfter: XdIssue? = getActualLeadingIssue(leading, null, link)

                // In hierarchy mode the provider receives the subtask link so it can respect the
                // tree, and the moved issue is detached from its first parent so it becomes
                // top-level.
                val hierarchyLink = if (useHierarchy) DirectedLink(link, false) else null
                val aParent: XdIssue? = link.getLinkedIssues(moved, false).firstOrNull()

                if (useHierarchy && aParent != null) {
                    link.unlink(aParent, moved)
                }

                // The subquery is passed only while the folder has no custom order yet; once an
                // order exists the provider works on the whole folder.
                val moveResult = getOrderedIssuesProvider(folder!!.xdEntity, if (folder!!.xdEntity.customOrder != null) null else subQuery)
                        .moveIssue(moved, moveAfter, loggedInUser, hierarchyLink)
                checkMoveResult(moveResult, moveAfter, moved)
            }
        } else {
            throw ForbiddenException()
        }
    }

    /**
     * Maps the requested leading issue to one at the moved issue's level. Example: with C under B
     * under A and no parent, leading C becomes A. With parent P and C under B under P, C is not
     * linked to P, so the loop climbs to B and returns it. If the chain ends without reaching P,
     * BadRequestException is thrown.
     */
    private fun getActualLeadingIssue(leading: XdIssue?, parent: XdIssue?, link: XdIssueLinkPrototype): XdIssue? {
        var result = leading
        if (!useHierarchy) {
            return result
        }

        // A missing leading issue, or the parent itself as leading, means placing the issue first.
        if (result == null || result == parent) {
            return null
        }

        if (parent == null) {
            // walk up to the top-level ancestor
            var current: XdIssue? = result!!
            while (current?.parent != null) {
                current = current.parent
            }
            result = current
        } else if (parent !in link.getLinkedIssues(result, false)) {
            while (parent !in link.getLinkedIssues(result!!, false)) {
                result = result!!.parent ?: throw BadRequestException()
            }
        }

        return result
    }

    /**
     * Hook for subclasses to validate the provider's result; the default accepts anything.
     */
    protected open fun checkMoveResult(moveResult: ReorderIterator, leading: XdIssue?, moved: XdIssue) {}

    abstract fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*>

    override fun findLeading(entity: Issue?): Issue? = entity?.find()

    override fun findMoved(entity: Issue): Issue = entity.find()

    override fun unwrapMoved(): XdIssue = moved!!.xdEntity

    override fun unwrapLeading(): XdIssue? = leading?.xdEntity

    val issues: Iterable<Issue> by readOnlyDelegate {
        // Paging comes from request parameters; a non-numeric value makes toInt throw
        // NumberFormatException.
        val skip = gapRequest?.getParameter("\$skipOrderedIssues")?.toInt() ?: 0
        val top = gapRequest?.getParameter("\$topOrderedIssues")?.toInt()

        // counts the issues placed by the folder's custom order
        val numberOfOrderedCallback: OrderedEntitiesListener = object : OrderedEntitiesListener {
            override fun onEntityOrdered(entityId: EntityId) {
                numberOfOrderedFromCallback = (numberOfOrderedFromCallback ?: 0) + 1
            }
        }

        // An empty list when there is no folder, so the filter runs without a folder restriction.
        val query = listOfNotNull(folder?.xdEntity)

        val filtered = Issue.getFiltered(query, gapRequest?.getParameter("query")
                ?: "", true, unresolvedOnly = unresolvedOnly, orderedEntitiesListener = numberOfOrderedCallback)
        // Drop then take: skip=10 and top=5 yield the 11th to 15th issues; without top everything
        // after the skip is returned.
        val remaining = filtered.asSequence().drop(skip)
        (if (top != null) {
            remaining.take(top)
        } else {
            remaining
        }).map { it.toGap<Issue>() }.asIterable()
    }.resource(object : ReadOnlyResourceFactory<IssueFolderSortOrder, Iterable<Issue>> {
        override fun getSubResourceForEntity(parent: IssueFolderSortOrder,
                                             property: KProperty1<IssueFolderSortOrder, Iterable<Issue>>,
                                             filter: ((IssueFolderSortOrder, Any?) -> Boolean)?): Any =
                object : IterableValueWithSubResources<IssueFolderSortOrder, Issue>(parent, property, filter) {

                    override fun getElementResource(element: Issue): Any = object : ReadOnlyEntityWithSubResources<Issue>(element),
                            DelegateBasedSubResourceGetter<Issue>, EntityRemover<Issue> {
                        override fun assertDeleteAccess() {
                            // Removing an issue from the order needs UPDATE on the owning folder;
                            // a missing folder counts as no access.
                            if (parent.folder?.xdEntity?.isAccessible(Operation.UPDATE) != true) {
                                throw ForbiddenException()
                            }
                        }

                        // resets the issue's position in the folder's custom order
                        override fun doSet(value: Issue?): Issue {
                            // Only null is accepted; any other value fails. If the folder has no
                            // custom order, nothing changes and the element is returned as is.
                            if (value != null) {
                                throw IllegalArgumentException()
                            }

                            val customOrder = parent.folder?.xdEntity?.customOrder
                            if (customOrder != null) {
                                val issue = element
                                val order = parent
                                val issueParent = issue.xdEntity.parent
                                if (issueParent != null) {
                                    // For a subtask, hierarchy=true resets it only within its
                                    // parent's list for this folder; otherwise, as for top-level
                                    // issues, its folder-wide position is reset with no subquery.
                                    val hierarchy = BaseApplication.getRequest()?.getParameter("hierarchy") == "true"
                                    if (hierarchy) {
                                        issueParent.resetLinkedIssueOrder(order.folder!!.xdEntity, issue.xdEntity)
                                    } else {
                                        order.getOrderedIssuesProvider(order.folder!!.xdEntity, null).resetIssuePosition(issue.entity)
                                    }
                                } else {
                                    order.getOrderedIssuesProvider(order.folder!!.xdEntity, null).resetIssuePosition(issue.entity)
                                }
                            }

                            return element
                        }

                        @DELETE
                        @Produces("application/json")
                        override fun delete(): Response {
                            // Several supertypes declare delete, so the EntityRemover
                            // implementation is named explicitly to pick it.
                            return super<EntityRemover>.delete()
                        }

                        override fun doDelete(): Issue? {
                            return super<EntityRemover>.doDelete()
                        }
                    }
                }
    }).filter(reportedIssuesChildFilter())

}
