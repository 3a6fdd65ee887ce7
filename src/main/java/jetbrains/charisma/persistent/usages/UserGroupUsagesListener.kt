/*
 * Keeps group usage counts in step with edits to a group's secured issues. When a group is
 * deleted, it removes one usage for each issue the group still secures.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import org.springframework.stereotype.Component

@Component
class UserGroupUsagesListener : SelfRegisteredXdListener<XdUserGroup>() {

    override fun updatedSync(old: XdUserGroup, current: XdUserGroup) {
        // Each added link raises its issue's project count by one, and each removed link lowers it
        // by one.
        old.getAddedLinks(XdUserGroup::securedIssues).toList().forEach { userGroupUsagesCache.groupAdded(current, it) }
        old.getRemovedLinks(XdUserGroup::securedIssues).toList().forEach { userGroupUsagesCache.groupRemoved(current, it) }
    }

    override fun removedSync(removed: XdUserGroup) {
        userGroupUsagesCache.run {
            // Each secured issue is removed singly, so a project's count falls by the number of
            // its issues the group secured.
            removed.securedIssues.asSequence().forEach { groupRemoved(removed, it) }
        }
    }
}
