package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectCloneHandler {

    /**
     * Declaration order is not run order: applyHandlers runs NONE, CLONED_CUSTOM_FIELDS,
     * CLONED_BOARDS, flushes, then runs FLUSH handlers.
     */
    enum class Prerequisites {
        NONE,
        CLONED_CUSTOM_FIELDS,
        FLUSH,
        CLONED_BOARDS,
    }

    /**
     * Tells ProjectCloneHandlers when to call this handler.
     */
    val prerequisites: Prerequisites

    /**
     * The method will be called while cloning a project.
     *
     * [target] has the same custom fields as [source] if [Prerequisites.CLONED_CUSTOM_FIELDS] was returned,
     * all data has been flushed if [Prerequisites.FLUSH] was returned.
     */
    fun clone(source: XdProject, target: XdProject)
}
