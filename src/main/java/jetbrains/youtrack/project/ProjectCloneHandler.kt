/*
 * Contract for one step of project cloning: copy some part of the source into the target, and
 * declare which prerequisite stage the step needs.
 */
package jetbrains.youtrack.project

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectCloneHandler {
    fun clone(source: XdProject, target: XdProject)

    val prerequisites: Prerequisites

    enum class Prerequisites {
        NONE,
        CLONED_CUSTOM_FIELDS,
        FLUSH,
        CLONED_BOARDS,
        CONTENT,
        CONTENT_RELATIONS
    }
}
