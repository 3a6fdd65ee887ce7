/*
 * Calls beforeFlush on each issue comment that is added or updated, in the synchronous hook that
 * runs before constraint checks.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.persistent.XdIssueComment
import org.springframework.stereotype.Component

@Component
open class BeforeFlushCommentListener : GlobalXdListener<XdIssueComment>() {
    override fun updatedSyncBeforeConstraints(old: XdIssueComment, current: XdIssueComment) {
        current.beforeFlush()
    }

    override fun addedSyncBeforeConstraints(added: XdIssueComment) {
        added.beforeFlush()
    }
}
