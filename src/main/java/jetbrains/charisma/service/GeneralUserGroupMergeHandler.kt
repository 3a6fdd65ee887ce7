/*
 * Moves references from one user group to another when groups are merged or deleted, and reports
 * whether a group is still referenced. A merge adds every member of the source group to the target
 * and gives the target the source's icon only when it has none. It then swaps the source for the
 * target in the permitted groups of issues, comments and attachments. A deletion adds the
 * successor wherever the deleted group is permitted, but removes the deleted group only from
 * comments. hasUsages checks the same three kinds of entity.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.icon

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import org.springframework.stereotype.Service

@Service
open class GeneralUserGroupMergeHandler : UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        for (user in from.users.asIterable()) {
            security.addUserToUserGroup(user, to)
        }

        if (to.icon == null)
            to.icon = from.icon

        // permittedGroup of issues

        XdIssue.query(XdIssue::permittedGroup contains from).asSequence().forEach {
            it.permittedGroup.remove(from)
            it.permittedGroup.add(to)
        }

        // permittedGroup of comments

        XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains from).asSequence().forEach {
            it.permittedGroup.remove(from)
            it.permittedGroup.add(to)
        }

        // permittedGroup of Attachments

        XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains from).asSequence().forEach {
            it.permittedGroup.remove(from)
            it.permittedGroup.add(to)
        }

    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // comments
        XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains deleted).asSequence().forEach {
            it.permittedGroup.add(successor)
            it.permittedGroup.remove(deleted)
        }

        // issues
        XdIssue.query(XdIssue::permittedGroup contains deleted).asSequence().forEach {
            it.permittedGroup.add(successor)
        }

        // attachments
        XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains deleted).asSequence().forEach {
            it.permittedGroup.add(successor)
        }

    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        // Short-circuits, so the comment and attachment queries run only when no issue references
        // the group.
        return XdIssue.query(XdIssue::permittedGroup contains group).isNotEmpty() ||
                XdBaseIssueComment.query(XdBaseIssueComment::permittedGroup contains group).isNotEmpty() ||
                XdIssueAttachment.query(XdIssueAttachment::permittedGroup contains group).isNotEmpty()
    }
}
