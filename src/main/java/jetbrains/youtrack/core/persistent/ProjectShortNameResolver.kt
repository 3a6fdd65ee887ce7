package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Finds the project a short name stands for, also by a name the project had before.
 */
interface ProjectShortNameResolver {
    fun resolveByShortName(shortName: String?): XdProject?
}
