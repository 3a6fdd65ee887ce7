/*
 * Mirrors issue tag changes into the shared IssueTagCache: new tags fill both maps, updates
 * refresh only the map whose property changed, and deletions drop both entries.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class IssueTagCacheListener : SelfRegisteredXdListener<XdIssueTag>() {
    override fun addedSync(added: XdIssueTag) {
        issueTagCache.updateOwner(added)
        issueTagCache.addPermittedReadUsers(added)
    }

    /**
     * hasChanges on old decides each refresh, so an update touching neither owner nor readers
     * leaves the cache as it was.
     */
    override fun updatedSync(old: XdIssueTag, current: XdIssueTag) {
        if (old.hasChanges(XdIssueTag::owner)) {
            issueTagCache.updateOwner(current)
        }
        if (old.hasChanges(XdIssueTag::permittedReadUsers)) {
            issueTagCache.addPermittedReadUsers(current)
        }
    }

    override fun removedSync(removed: XdIssueTag) {
        val id = removed.entityId
        issueTagCache.owners.remove(id)
        issueTagCache.permittedReadUsers.remove(id)
    }
}
