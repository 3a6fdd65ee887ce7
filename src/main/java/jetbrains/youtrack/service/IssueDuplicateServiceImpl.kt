package jetbrains.youtrack.service

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import org.springframework.stereotype.Component

/**
 * A duplicate cluster holds the issues joined by links of the duplicate type, either way; its root duplicates no
 * other issue.
 */
@Component("issueDuplicateService")
class IssueDuplicateServiceImpl : IssueDuplicateService {
    override val disabled: ThreadLocalToggle = IssueDuplicateServiceDisabled()

    override val isDuplicatesProcessingEnabled get() = !disabled.isOn

    override fun isDuplicateRoot(issue: XdIssue) = issue.duplicateCluster != 0L && duplicates(issue, LinkDirection.OUTWARD).isEmpty

    override fun getDuplicateCluster(root: XdIssue) = XdIssue.query(XdIssue::duplicateCluster eq root.duplicateCluster)

    /**
     * The cluster id is the local id of the root plus one, as 0 stands for an issue without duplicates.
     */
    override fun updateDuplicateCluster(issue: XdIssue) {
        val cluster = linkedSetOf(issue)
        val queue = ArrayDeque(cluster)
        while (queue.isNotEmpty()) {
            val next = queue.removeFirst()
            duplicates(next, LinkDirection.BOTH).asIterable().filter { cluster.add(it) }.forEach { queue.add(it) }
        }
        val root = cluster.firstOrNull { duplicates(it, LinkDirection.OUTWARD).isEmpty }
        val id = if (cluster.size == 1 || root == null) 0L else root.entityLocalId + 1
        cluster.forEach { PrimitiveAssociationSemantics.set(it.entity, "duplicateCluster", id, Long::class.java) }
    }

    /**
     * The root of a cluster counts the distinct voters of all its issues.
     */
    override fun updateVotesForDuplicates(issue: XdIssue) {
        if (issue.duplicateCluster == 0L) return
        val root = getDuplicateCluster(issue).asIterable().firstOrNull { isDuplicateRoot(it) } ?: return
        root.votes = getDuplicateCluster(root).flatMapDistinct(XdIssue::voters).size()
    }

    private fun duplicates(issue: XdIssue, direction: LinkDirection): XdQuery<XdIssue> =
        issueLinkTypeAux.duplicate?.let { issue.getLinkedIssues(it.getDirectedLink(direction)) } ?: XdIssue.emptyQuery()
}
