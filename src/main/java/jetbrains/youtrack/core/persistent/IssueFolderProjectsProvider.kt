package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity

/**
 * The projects that the issues of a folder (project, tag or saved search) are taken from.
 */
interface IssueFolderProjectsProvider {
    fun getQueryProjects(folder: Entity): Iterable<Entity>
}
