/*
 * Extends the context with project and issue selection setters, the project set, and checks of the
 * selected issues against a predicate or a tag.
 */
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject

interface ICommandContext : IContext {
    val projects: Set<XdProject>

    fun setSelectedProjects(selectedProjects: Iterable<XdProject>)

    fun setSelectedIssues(selectedIssues: Iterable<XdIssue>)

    fun allSelectedIssues(matches: (XdIssue) -> Boolean): Boolean

    fun selectedIssuesContainTag(tag: XdIssueFolder): Boolean

    fun canTagUntagSelectedIssues(tag: XdIssueFolder): Boolean
}
