/*
 * Deletes a project as a background user job in two phases. Creating the job marks the linked
 * project as archived and scheduled for removal, and appends a pending-deletion suffix to its
 * name. Later, getJob suspends garbage collection and, unless it is already suspended, the text
 * index. It then runs the delete handlers and deletes the project in one transaction, and on
 * failure clears the marker and the name suffix.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.Localization
import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.listeners.projectDeleteHandlers
import jetbrains.youtrack.persistent.scheduledForRemoval
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import org.apache.commons.logging.LogFactory

class XdDeleteProjectUserJob(entity: Entity) : XdUserJob(entity) {

    /**
     * The CLEAR policy empties this link when the project entity is deleted, so later reads of it
     * return null.
     */
    var project by xdLink0_1(XdProject, onDeletePolicy = OnDeletePolicy.CLEAR)

    override fun onCreate() {
        super.onCreate()
        project?.let {
            if (!it.scheduledForRemoval) {
                it.archived = true
                it.scheduledForRemoval = true
                it.name = "${it.name} (${Localization.projectPendingDeletion()})"

                LogFactory.getLog("security").info("project ${name} scheduled for deletion")
                return
            }
        }

        // Reached both when no project is linked and when the project is already flagged for
        // removal.
        throw IllegalStateException("Project has already been scheduled for removal")
    }

    override fun generateName(): String = "Remove project ${this.project?.name}"

    override fun getJob(): PersistentUserActionJob<*> {
        val env = persistentEntityStore.environment
        return SilentTransactionalUserActionJob(this) { j ->
            val project = j.project!!
            val tim = textIndexManager
            // Records whether this job did the suspending, so the finally block resumes the index
            // only in that case and leaves an outer suspension in place.
            val shouldSuspendIndex = !tim.suspended
            try {
                env.suspendGC()
                if (shouldSuspendIndex) {
                    tim.suspend()
                }
                transactional {
                    projectDeleteHandlers.handleDelete(project)
                    project.delete()
                }
            } catch (e: Throwable) {
                LogFactory.getLog("security").error("Failed to remove project ${this.name}", e)
                // The rollback runs in its own transaction and leaves archived set to true.
                // removeSuffix leaves the name unchanged if it no longer ends with the suffix;
                // with suffix S, "Alpha (S)" becomes "Alpha".
                transactional {
                    // remove pending deletion marker from the name
                    project.scheduledForRemoval = false
                    project.name = project.name.removeSuffix(" (${Localization.projectPendingDeletion()})")
                }
            } finally {
                env.resumeGC()
                if (shouldSuspendIndex) {
                    tim.resume()
                }
            }
        }
    }

    companion object : XdNaturalEntityType<XdDeleteProjectUserJob>("DeleteProjectUserJob", TransientStoreContainer) {
        override fun new(init: XdDeleteProjectUserJob.() -> Unit): XdDeleteProjectUserJob {
            return super.new {
                // Base job setup runs before the caller's initializer, so init always works on an
                // already initialized job.
                XdUserJob.doInit(this)
                init()
            }
        }
    }
}
