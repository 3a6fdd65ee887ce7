/*
 * Keeps the current parent-cache strategy in step with issue changes. Additions and relevant
 * updates go to addedOrUpdated, and removals go to removed.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class ParentIssueCacheListeners : SelfRegisteredXdListener<XdIssue>() {
    override fun addedSync(added: XdIssue) {
        parentIssueCache.currentStrategy.addedOrUpdated(added)
    }

    override fun updatedSync(old: XdIssue, current: XdIssue) {
        // Only a change to the parent link or the deleted flag is passed on, and the current state
        // is treated like a newly added issue. Any other edit is ignored.
        if (old.hasChanges(XdIssue::parent) ||
                old.hasChanges(XdIssue::deleted)) {
            addedSync(current)
        }
    }

    override fun removedSync(removed: XdIssue) {
        parentIssueCache.currentStrategy.removed(removed)
    }
}
