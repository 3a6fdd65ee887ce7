/*
 * Declares how to get the projects a search query positively selects, given optional folders and a
 * search context.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject

interface FilteredProjectsProvider {
    fun getPositiveProjects(folders: Iterable<XdIssueFolder>?, query: String, context: ISearchContext): Iterable<XdProject>
}
