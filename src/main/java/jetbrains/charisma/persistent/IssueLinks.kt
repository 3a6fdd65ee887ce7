package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.DirectedLinkPrototype
import jetbrains.charisma.persistent.link.IssueLink
import jetbrains.charisma.persistent.link.IssuesView
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.gaprest.db.kt
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlin.reflect.KProperty1

/**
 * The subtasks of [issue]: only its links of the subtask type, outward, all of them shown.
 */
open class SubtasksView(subtask: XdIssueLinkPrototype, issue: XdIssue) : IssuesView(issue, Int.MAX_VALUE) {
    // read while the base view is built, so it can only rest on the issue and the link type bean
    override val issueLinks: Map<String, DirectedLinkPrototype>
        get() = linkAssociationsCache.getAssociations(LinkDirection.OUTWARD, issueLinkTypeAux.subtask!!)
}

/**
 * The parent of [issue]: only its link of the subtask type, inward.
 */
open class ParentView(subtask: XdIssueLinkPrototype, issue: XdIssue) : IssuesView(issue, Int.MAX_VALUE) {
    override val issueLinks: Map<String, DirectedLinkPrototype>
        get() = linkAssociationsCache.getAssociations(LinkDirection.INWARD, issueLinkTypeAux.subtask!!)
}

/**
 * Deleting the subtasks of [issue]: unlinks every subtask the current user sees.
 */
fun SubtasksAction(issue: Issue, link: DirectedLink) {
    issue.assertCanLink()
    IssuesView(issue.xdEntity, Int.MAX_VALUE).linkedIssues?.get(link)?.issueLinks.orEmpty().forEach {
        // the session's own subtask, so that its change is seen (and its parent taken again)
        link.prototype.unlink(issue.xdEntity, it.to.kt<Issue>().find().xdEntity)
    }
}

/**
 * Deleting the parent of [issue]: unlinks it from its parent issue.
 */
fun ParentAction(issue: Issue) {
    issue.assertCanLink()
    val parent = issue.xdEntity.parent ?: return
    issueLinkTypeAux.subtask!!.unlink(parent, issue.xdEntity)
}

/**
 * The issues linked to [issue] by one link type in one direction; deleting it unlinks them all.
 */
open class IssueLinkFromDirected(view: IssuesView, link: DirectedLink, private val issue: Issue) : IssueLink(view, link) {
    override fun delete() {
        issue.assertCanLink()
        issues = emptyList()
    }
}

/**
 * Serves the links of an issue: each one by its id, with its issues as a sub-resource; DELETE unlinks them all.
 */
object IssueLinksResourceFactory : ReadOnlyResourceFactory<Issue, List<IssueLink>> {
    override fun getSubResourceForEntity(parent: Issue, property: KProperty1<Issue, List<IssueLink>>, filter: ((Issue, Any?) -> Boolean)?): Any =
        object : ReadOnlySequenceWithSubResources<Issue, IssueLink>(parent, property, filter) {
            override fun getElementResource(element: IssueLink): Any = IssueLinkResourceFactory.linkResource(parent, element)
        }
}

/**
 * Serves one link of an issue (its subtasks, its parent), with its issues as a sub-resource; DELETE does what the
 * link's delete does.
 */
object IssueLinkResourceFactory : ReadOnlyResourceFactory<Issue, IssueLink> {
    override fun getSubResourceForEntity(parent: Issue, property: KProperty1<Issue, IssueLink>, filter: ((Issue, Any?) -> Boolean)?): Any =
        linkResource(parent, property.get(parent))

    fun linkResource(parent: Issue, element: IssueLink): Any =
        object : SingleValueWithSubResources<IssueLink>(element), EntityRemover<IssueLink> {
            // a posted link is read as a plain link (as in an issue's posted links), whatever class serves this one
            override val baseType get() = IssueLink::class

            override fun assertDeleteAccess() = parent.assertCanLink()

            override fun doDelete(): IssueLink? {
                element.delete()
                return null
            }
        }
}
