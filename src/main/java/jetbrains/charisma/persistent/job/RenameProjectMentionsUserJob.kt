/*
 * Wraps a stored rename-project-mentions job and exposes the job entity, its target project and
 * the project's previous short name through delegated properties.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.job.XdRenameProjectMentionsUserJob

open public class RenameProjectMentionsUserJob : UserJob() {

    override val xdEntity: XdRenameProjectMentionsUserJob by entityDelegate()

    public var project: Project? by directed(Project::class.java)
    public var oldShortName: String by string_required()

    /**
     * Always returns false, so a permission check on this job's operations never passes.
     */
    override fun isOperationPermitted(): Boolean {
        return false;
    }
}
