package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * A value that stands for the project an id is searched in.
 */
interface ProjectMatcher {
    val project: XdProject?
}
