/*
 * Presents an existing project as a template, copying its short name, name and description once
 * when the template is constructed.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class PersistentProjectTemplate(@get:JsonIgnore val project: XdProject) : AbstractProjectTemplate() {
    override val id: String = project.shortName
    override val name: String = project.name
    /**
     * A null project description becomes an empty string.
     */
    override val description: String = project.description ?: ""

    /**
     * Access is not cached: each call wraps the project entity as a Project and asks it.
     */
    override fun isAccessible(): Boolean = XodusDatabase.wrap(Project::class.java, project.entity).canAccess()
}
