/*
 * Forwards each removed issue, inside the synchronous removal callback, to the recent-issues
 * service obtained through the bean locator property.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Service

@Service
open class RecentIssuesRemovedListener : SelfRegisteredXdListener<XdIssue>() {

    override fun removedSync(removed: XdIssue) {
        recentIssuesService.onRemoved(removed)
    }
}
