/*
 * Clears the filter folder of each user profile whose filter folder is the deleted project, batch
 * by batch, while leaving the profiles themselves in place.
 */
package jetbrains.youtrack.project

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Component

@Component
class ProfileCleanupProjectDeleteHandler : ProjectDeleteHandler {
    override fun handleDelete(project: XdProject) {
        XdUserProfile.filter { it.filterFolder eq project }.processInBatches { profile ->
            profile.filterFolder = null
        }
    }

    /**
     * Int.MAX_VALUE is the largest value an Int allows.
     */
    override val priority: Int
        get() = Int.MAX_VALUE
}
