package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.Delegate

/**
 * Serves a project's custom fields as a REST property, and applies the fields sent with a project update.
 */
interface ProjectFieldsPlugin {
    fun getDelegate(project: Project): Delegate<Project, List<Entity>>

    fun updateProject(project: Project, that: Project)
}
