/*
 * Recomputes an issue's mention data when one of its comments is hidden, restored or removed, by
 * calling AbstractMentionsListener.denormalizeMentions on the owning issue. Both hooks run
 * synchronously, before constraints are checked.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component
class IssueCommentRemoveMentionsListener : SelfRegisteredXdListener<XdIssueComment>() {
    override fun updatedSyncBeforeConstraints(old: XdIssueComment, current: XdIssueComment) {
        // Only a change in the deleted flag triggers a recompute here, which matches the deleted
        // filter used in the provider queries.
        if (old.deleted != current.deleted) {
            AbstractMentionsListener.denormalizeMentions(current.issue)
        }
    }

    override fun removedSyncBeforeConstraints(removed: XdIssueComment) {
        // When the issue itself is being removed, there is no issue left to recompute.
        if (removed.issue.isRemoved) return
        // reload the issue entity by its persistent id before denormalizing
        val entity: Entity = DnqUtils.fromPersistentId(DnqUtils.toPersistentId(removed.issue.entity))
        val issue = entity.toXd<XdIssue>()
        AbstractMentionsListener.denormalizeMentions(issue)
    }
}
