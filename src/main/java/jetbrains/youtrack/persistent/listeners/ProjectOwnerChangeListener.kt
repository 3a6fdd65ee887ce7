/*
 * Whenever a project's leader changes, the new leader is added to the project team's users before
 * constraints are checked, so the leader becomes a team member.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

@Component
open class ProjectOwnerChangeListener : SelfRegisteredXdListener<XdProject>() {
    override fun updatedSyncBeforeConstraints(old: XdProject, current: XdProject) {
        if (old.leader != current.leader) {
            current.team.users.add(current.leader)
        }
    }
}
