/*
 * Auto-watches an issue for the author of a newly added comment when their notification profile
 * enables watching on comment. Issues in helpdesk projects are skipped. Authors who are already
 * assignees of the issue are skipped too. Only additions are handled; edits and deletions fall
 * through to the empty defaults of AutoSubscriber.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.tag.watch
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
@LocalScoped
class AutoSubscriberIssueComment : AutoSubscriber {
    override val targetEntityType: String
        get() = XdIssueComment.entityType

    override fun onAddedEntity(change: TransientEntityChange) {
        val comment = change.transientEntity.toXd<XdIssueComment>()
        val user = comment.author
        val issue = comment.issue
        // The helpdesk check comes after the author and issue are read but before any profile
        // lookup.
        if (issue.project.type == XdProjectType.HELPDESK) return
        if (user.notificationProfile.isAutoWatchOnComment) {
            watch(user, issue)
        }
    }

    private val XdUser.notificationProfile: NotificationsUserProfile
        get() = userProfileService.getNotificationsProfile(this)

    /**
     * Assignees are skipped. The inner issue.watch(user) call is the imported helper, not this
     * overload.
     */
    private fun watch(user: XdUser, issue: XdIssue) {
        if (!user.isAssigneeIn(issue)) {
            issue.watch(user)
        }
    }

    /**
     * Assignees are taken from userFields across all assignee fields of the issue.
     */
    private fun XdUser.isAssigneeIn(issue: XdIssue) = userFields.getIssueAssignees(issue).contains(this)
}
