package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

/**
 * The order a user gave to the issues linked to one issue (its subtasks, say) inside a folder.
 * The order is kept as the local ids of the linked issues, space separated.
 */
class XdLinkedIssuesOrder(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdLinkedIssuesOrder>("LinkedIssuesOrder", TransientStoreContainer) {
        fun findBy(issue: XdIssue, issueFolder: XdIssueFolder, linkPrototype: XdIssueLinkPrototype): XdQuery<XdLinkedIssuesOrder> =
            query((XdLinkedIssuesOrder::issue eq issue) and (XdLinkedIssuesOrder::issueFolder eq issueFolder) and
                (XdLinkedIssuesOrder::linkPrototype eq linkPrototype))
    }

    var issue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)
    var issueFolder by xdLink1(XdIssueFolder, onTargetDelete = OnDeletePolicy.CASCADE)
    var linkPrototype by xdLink1(XdIssueLinkPrototype, onTargetDelete = OnDeletePolicy.CASCADE)

    var order by xdStringProp()

    val sortOrder: List<Long>
        get() = order?.split(' ')?.filter { it.isNotEmpty() }?.map { it.toLong() } ?: emptyList()

    fun resetOrder() {
        order = null
    }
}

/**
 * Puts [moved] right after [moveAfter] (first when null) in the order of this issue's subtasks inside [folder]; an
 * unordered [moveAfter] is ordered last first.
 */
fun XdIssue.moveLinkedIssue(folder: XdIssueFolder, moved: XdIssue, moveAfter: XdIssue?) {
    val subtask = issueLinkTypeAux.subtask!!
    val order = XdLinkedIssuesOrder.findBy(this, folder, subtask).firstOrNull() ?: XdLinkedIssuesOrder.new {
        issue = this@moveLinkedIssue
        issueFolder = folder
        linkPrototype = subtask
    }
    val ids = order.sortOrder.toMutableList()
    ids.remove(moved.entityId.localId)
    val at = moveAfter?.let {
        if (it.entityId.localId !in ids) ids.add(it.entityId.localId)
        ids.indexOf(it.entityId.localId) + 1
    } ?: 0
    ids.add(at, moved.entityId.localId)
    order.order = ids.joinToString(" ")
}

/**
 * Drops [linked] from the order of this issue's subtasks inside [folder], so it goes back after the ordered ones.
 */
fun XdIssue.resetLinkedIssueOrder(folder: XdIssueFolder, linked: XdIssue) {
    XdLinkedIssuesOrder.findBy(this, folder, issueLinkTypeAux.subtask!!).firstOrNull()?.let { order ->
        order.order = order.sortOrder.filter { it != linked.entityId.localId }.joinToString(" ")
    }
}
