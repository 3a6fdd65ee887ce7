/*
 * Maps a project to the StateProvider that describes that project's state.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectStateProvider {
    fun getProjectState(project: XdProject): StateProvider
}
