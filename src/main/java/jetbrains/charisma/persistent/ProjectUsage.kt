/*
 * Base for a removable usage of a project, with an empty id hidden from JSON.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity

abstract class ProjectUsage(val project: Project? = null) : Entity() {
    @get:JsonIgnore
    override val id: String
        get() = ""

    override fun isAccessible(): Boolean {
        // Without a project, the usage is always accessible.
        return if (project == null) true else project.canAccess()
    }

    abstract fun remove()
}
