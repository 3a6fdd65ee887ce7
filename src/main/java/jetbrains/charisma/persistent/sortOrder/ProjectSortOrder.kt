/*
 * Picks how a project's issues are listed for reordering: the folder entity is cast to a project,
 * and the provider depends on whether a sub-query narrows the list. Changing the order needs
 * update access to that project.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.ProjectWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security

open class ProjectSortOrder(project: IssueFolder? = null,
                            subQuery: String? = null,
                            unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(project, subQuery, unresolvedOnly) {

    /**
     * Throws a cast failure when the entity is not a project. A null sub-query yields the plain
     * project provider.
     */
    override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        val project = entity as XdProject
        return if (subQuery == null)
            ProjectOrderedIssuesProvider(project, unresolvedOnly)
        else
            ProjectWithSubQueryOrderedIssuesProvider(subQuery, project, unresolvedOnly)
    }

    override fun canUpdate(): Boolean {
        return security.isAccessible(folder!!.xdEntity as XdProject, Operation.UPDATE)
    }

    override val leading: Issue?
        get() = super.leading

    override val moved: Issue?
        get() = super.moved
}
