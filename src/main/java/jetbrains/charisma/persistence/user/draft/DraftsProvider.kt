/*
 * Creates and lists a user's draft issues and chooses the project a new draft starts in.
 * getNewDraft keeps the requested project only when the user may create issues there, else asks
 * getDraftInitialProject. That method prefers the single project of the user's filter folder, then
 * the last created issue's project, then the first eligible project, throwing ForbiddenException
 * when none fits.
 */
package jetbrains.charisma.persistence.user.draft

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.profile

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.first
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy

class DraftsProvider(private val user: XdUser) {

    fun getNewDraft(inProject: XdProject?): XdIssue {
        var project = inProject
        if (project == null || !security.hasPermission(user, Permission.CREATE_ISSUE, project)) {
            project = getDraftInitialProject()
        }
        val issue = XdIssue.new(user, project)
        // Registering the draft on the user is what makes it appear in getOrderedDrafts.
        user.draftIssues.add(issue)
        return issue
    }
    
    fun getOrderedDrafts(): XdQuery<XdIssue> {
        // Orphan drafts are left out, and the false flag sorts by draftSortOrder descending.
        return user.draftIssues.query(XdIssue::isOrphanDraft ne true).sortedBy(XdIssue::draftSortOrder, false)
    }

    fun getDraftInitialProject(): XdProject {
        val projects = security.getProjects(user, Permission.CREATE_ISSUE, false)
        if (projects.isEmpty()) {
            throw createIssueForbiddenException()
        }

        var project = getUserFolderProject() ?: getLastCreatedIssueProject()
        // A helpdesk project is dropped even when it is the preferred one.
        if (project?.type == XdProjectType.HELPDESK) {
            project = null
        }

        // Fall back to the first non-template, non-helpdesk project the user may create issues in
        if (project == null || !projects.contains(project)) {
            project = projects.find { !it.template && it.type != XdProjectType.HELPDESK } ?: throw createIssueForbiddenException()
        }

        return project
    }

    private fun createIssueForbiddenException() = ForbiddenException(localizer.localizedMsg("User.No_projects_with_permission_to_create_issues_found"))

    fun getUserFolderProject(): XdProject? {
        val filterFolder = user.profile.filterFolder ?: return null
        val projects = filterFolder.queryProjects

        // A folder with two projects, or with one template project, yields null.
        return if (projects.size() == 1) projects.first().takeIf { !it.template } else null
    }

    /**
     * Null when the user has no last created issue or its project is a template.
     */
    fun getLastCreatedIssueProject(): XdProject? = user.profile.lastCreated?.project?.takeIf { !it.template }
}
