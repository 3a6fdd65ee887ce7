package jetbrains.charisma.persistent

import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.calculateParent
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getOldValue

/**
 * The legacy class of the "Issue" entity type: ids, votes, updates and the issues it is linked to.
 */
open class IssueImpl {
    private fun xd(issue: Entity): XdIssue = issue.toXd()

    fun appendId(builder: StringBuilder, issue: Entity) {
        builder.append(xd(issue).idReadable)
    }

    /**
     * An issue is reported once it is no draft.
     */
    fun isReported(issue: Entity): Boolean = !xd(issue).isDraft

    /**
     * Whether the issue is reported in this transaction: new and no draft, or a draft until now.
     */
    fun becomesReported(issue: Entity): Boolean {
        val xd = xd(issue)
        return !xd.isDraft && (xd.isNew || xd.getOldValue(XdIssue::draftOwner) != null)
    }

    fun hasVote(voter: Entity, issue: Entity): Boolean = xd(issue).voters.contains(voter.toXd<XdUser>())

    /**
     * Reporters and guests do not vote for an issue, nor does a user who already voted.
     */
    fun canVote(user: Entity, issue: Entity): Boolean {
        val xdUser = user.toXd<XdUser>()
        return !xdUser.isGuest && xd(issue).reporter != xdUser && !hasVote(user, issue)
    }

    fun canUnvote(user: Entity, issue: Entity): Boolean = hasVote(user, issue)

    fun vote(voter: Entity, issue: Entity) {
        if (canVote(voter, issue)) {
            xd(issue).voters.add(voter.toXd())
            recountVotes(issue)
        }
    }

    fun unvote(user: Entity, issue: Entity) {
        if (canUnvote(user, issue)) {
            xd(issue).voters.remove(user.toXd())
            recountVotes(issue)
        }
    }

    /**
     * The voters of the issue; the user, when given, is left out.
     */
    fun getAllVoters(user: Entity?, issue: Entity): Iterable<Entity> =
            xd(issue).voters.asIterable().map { it.entity }.filter { it != user }

    fun recountVotes(issue: Entity) {
        val xd = xd(issue)
        xd.votes = xd.voters.size()
    }

    /**
     * Marks the issue as updated now by the logged-in user, and takes its parent again from its subtask links.
     */
    fun update(issue: Entity) {
        doUpdate(loggedInUserOrNull?.entity, issue)
        xd(issue).parent = xd(issue).calculateParent()
    }

    /**
     * Marks the issue as updated now; without a user, by its reporter.
     */
    fun doUpdate(user: Entity?, issue: Entity) {
        val xd = xd(issue)
        xd.updated = System.currentTimeMillis()
        xd.updatedBy = user?.toXd() ?: xd.reporter
    }

    fun getUrl(issue: Entity): String =
            (XdNotificationsConfig.get().baseUrl ?: "").trimEnd('/') + "/issue/" + xd(issue).idReadable

    fun updateDuplicateCluster(issue: Entity) = issueDuplicateService.updateDuplicateCluster(xd(issue))

    fun updateVotesForDuplicates(issue: Entity) = issueDuplicateService.updateVotesForDuplicates(xd(issue))

    /**
     * The issues linked to this one as its subtasks.
     */
    fun getSubtasks(issue: Entity): Iterable<Entity> {
        val subtask = issueLinkTypeAux.subtask ?: return emptyList()
        return xd(issue).getLinkedIssues(linkAssociationsCache.getAssociationsSet(subtask.getDirectedLink(LinkDirection.OUTWARD))).asIterable().map { it.entity }
    }

    /**
     * The issue this one duplicates, if any.
     */
    fun getDuplicates(issue: Entity): Entity? {
        val duplicate = issueLinkTypeAux.duplicate ?: return null
        return xd(issue).getLinkedIssues(linkAssociationsCache.getAssociationsSet(duplicate.getDirectedLink(LinkDirection.OUTWARD))).firstOrNull()?.entity
    }

    companion object {
        fun isDuplicatesProcessingEnabled(): Boolean = issueDuplicateService.isDuplicatesProcessingEnabled

        /**
         * The issue with the visible id, such as "ABC-12", also under a key the issue had in a
         * project it left.
         */
        fun fromId(id: String?): Entity? {
            if (id == null) return null
            val dash = id.lastIndexOf('-')
            if (dash <= 0) return null
            val number = id.substring(dash + 1).toLongOrNull() ?: return null
            val project = XdProject.findByKey(id.substring(0, dash)) ?: return null
            project.issues.query(XdIssue::numberInProject eq number).firstOrNull()?.let { return it.entity }
            val key = XdIssueKey.query((XdIssueKey::project eq project) and (XdIssueKey::numberInProject eq number)).firstOrNull() ?: return null
            return XdIssue.query(XdIssue::projectTrace contains key).firstOrNull()?.entity
        }
    }
}
