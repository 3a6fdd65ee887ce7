package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.job.XdDeleteProjectUserJob

/**
 * The job that a project's deletion makes, as the list of jobs answers it.
 */
open class DeleteProjectUserJob : UserJob() {
    override val xdEntity: XdDeleteProjectUserJob by entityDelegate()

    override fun isOperationPermitted(): Boolean {
        val project = xdEntity.project
        return project != null && isAccessible(project, Operation.DELETE, loggedInUser)
    }
}
