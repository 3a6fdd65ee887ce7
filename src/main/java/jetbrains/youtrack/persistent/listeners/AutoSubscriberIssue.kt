/*
 * Auto-watches issues for users according to their notification profile, with one setting each for
 * create, vote and update. Drafts and issues in helpdesk projects are ignored. Votes and updates
 * go through a private watch step that skips current assignees. The create path calls the imported
 * issue.watch directly, so a reporter who is also an assignee is still subscribed.
 */
package jetbrains.youtrack.persistent.listeners

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.tag.watch
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
@LocalScoped
class AutoSubscriberIssue : AutoSubscriber {
    override val targetEntityType: String
        get() = XdIssue.entityType

    override fun onUpdatedEntity(change: TransientEntityChange) {
        val entity = change.transientEntity
        val issue = entity.toXd<XdIssue>()
        // Drafts and helpdesk-project issues never trigger auto-watching on update.
        if (issue.isDraft) return
        if (issue.project.type == XdProjectType.HELPDESK) return
        // The voter check fires only when voter links were added, not when they were only removed.
        // The logged-in user is taken as the voter, not a user read from the links.
        if (EntityOperations.hasChanges(entity, "voters") && !QueryOperations.isEmpty(AssociationSemantics.getAddedLinks(change.snapshotEntity, "voters"))) {
            watchIssueOnVotesChange(
                    loggedInUser, issue)
        }
        // The update rule applies to issue.updatedBy and can run in the same change as the vote
        // rule. If both fire for one user, watch is simply called twice.
        if (EntityOperations.hasChanges(entity, "updated")) {
            watchIssueOnUpdate(issue.updatedBy, issue)
        }
    }

    override fun onAddedEntity(change: TransientEntityChange) {
        val issue = change.transientEntity.toXd<XdIssue>()
        if (issue.isDraft) return
        if (issue.project.type == XdProjectType.HELPDESK) return
        watchIssueOnCreate(issue)
    }

    private fun watchIssueOnCreate(issue: XdIssue) {
        val reporter = issue.reporter
        if (reporter.notificationProfile.isAutoWatchOnCreate) {
            issue.watch(reporter)
        }
    }

    private fun watchIssueOnVotesChange(user: XdUser, issue: XdIssue) {
        if (user.notificationProfile.isAutoWatchOnVote) {
            watch(user, issue)
        }
    }

    private fun watchIssueOnUpdate(user: XdUser, issue: XdIssue) {
        if (user.notificationProfile.isAutoWatchOnUpdate) {
            watch(user, issue)
        }
    }

    /**
     * The profile is read from userProfileService on every access; it is not cached.
     */
    private val XdUser.notificationProfile: NotificationsUserProfile
        get() = userProfileService.getNotificationsProfile(this)

    /**
     * Assignees are never auto-subscribed. The inner issue.watch(user) call is the imported
     * helper, not this overload.
     */
    private fun watch(user: XdUser, issue: XdIssue) {
        if (!user.isAssigneeIn(issue)) {
            issue.watch(user)
        }
    }

    /**
     * Compares against every assignee that userFields reports for the issue, so issues with
     * several assignee fields are covered.
     */
    private fun XdUser.isAssigneeIn(issue: XdIssue) = userFields.getIssueAssignees(issue).contains(this)
}
