package jetbrains.charisma.keyword

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * A field value tied to a project: the one it was matched in, and the one a range of it stays in.
 */
interface ProjectContextual {
    val matchingProject: XdProject?

    val rangeProject: XdProject?
        get() = null
}
