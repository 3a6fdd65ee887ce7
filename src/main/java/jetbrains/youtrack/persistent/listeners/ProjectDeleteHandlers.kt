/*
 * Gathers every ProjectDeleteHandler bean and runs them on a project's deletion, highest priority
 * first. When there are no handler beans, the list stays empty and deletion runs nothing.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("projectDeleteHandlers")
class ProjectDeleteHandlers {
    @Autowired(required = false)
    var handlers = emptyList<ProjectDeleteHandler>()

    fun handleDelete(project: XdProject) {
        handlers.sortedByDescending { it.priority }.forEach { it.handleDelete(project) }
    }
}
