/*
 * Keeps tag usage counts in step with tag edits. When a tag's issue set changes, each newly linked
 * issue adds one usage for its project, and each unlinked issue removes one.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class TagUsagesListener : SelfRegisteredXdListener<XdIssueTag>() {

    override fun updatedSync(old: XdIssueTag, current: XdIssueTag) {
        // When the issue link is untouched, both issue sets are left unloaded.
        if (old.hasChanges(XdIssueTag::issues)) {
            val oldIssues = old.issues.toHashSet()
            val currentIssues = current.issues.toHashSet()

            tagUsagesCache.run {
                (currentIssues - oldIssues).forEach { tagAdded(current, it) }
                (oldIssues - currentIssues).forEach { tagRemoved(current, it) }
            }
        }
    }
}
