package jetbrains.charisma.persistent.project

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Projects made as clones of an existing project.
 */
class CloneBasedProjectTemplate {
    /**
     * Builds the new project for a clone of [prototype]; the clone handlers copy the prototype's content into it.
     */
    class CloneBasedProjectBuilder(val prototype: XdProject) : ProjectBuilder() {
        override fun createCopy(): ProjectBuilder = CloneBasedProjectBuilder(prototype).also { it.copyFrom(this) }
    }
}
