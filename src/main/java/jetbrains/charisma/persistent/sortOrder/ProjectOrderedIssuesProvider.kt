/*
 * Lists a project's issues, optionally only unresolved ones and sorted by updated, with a
 * permission filter specific to projects, and builds the search query that selects the project.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.security.PermissionsImpl

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

open class ProjectOrderedIssuesProvider(project: XdProject, unresolvedOnly: Boolean) : OrderedIssuesProvider<XdProject>(project, unresolvedOnly) {

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> {
        var issues = XdIssue.query(XdIssue::project eq issueFolder)
        if (unresolvedOnly) {
            issues = issues.query(XdIssue::resolved eq null)
        }
        if (sort) {
            issues = parseResultUtil.sort(XdIssue, issues, listOf(FieldSort(XdIssue, predefinedFieldUpdated, null)), context)
        }
        // With PermissionsImpl, filtering is limited to the projects where the user may read
        // issues, and issueFolder's id is passed as a one-element set. Drafts and deleted issues
        // are excluded first only when USE_FAST_EXCLUDE is off; otherwise the flag goes to apply.
        // Any other permissions implementation gets the generic apply.
        return if (secure) {
            val user = context.currentUser
            val perms = permissions
            if (perms is PermissionsImpl) {
                perms.apply(user,
                        if (PermissionsImpl.USE_FAST_EXCLUDE) issues else perms.excludeDraftsAndDeleted(issues),
                        security.getProjectsUnordered(user, Permission.READ_ISSUE, false),
                        setOf(issueFolder.entityId), emptySet(),
                        PermissionsImpl.USE_FAST_EXCLUDE).entityIterable
            } else {
                perms.apply(user, issues).entityIterable
            }
        } else {
            issues.entityIterable
        }

    }

    override fun getQuery(): String {
        // The text names only the project, and unresolvedOnly is not reflected in it.
        return queryBuilderProvider.createBuilder().appendProject(issueFolder).toQuery()
    }
}
