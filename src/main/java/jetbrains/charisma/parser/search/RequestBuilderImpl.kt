/*
 * Turns an issue parse result into an issue query. Callers set options through the chainable
 * methods, then call issues(), which reads the flags at that moment. With secure(), it filters,
 * optionally sorts and then applies read permissions; otherwise it filters and sorts the parsed
 * documents directly.
 */
package jetbrains.charisma.parser.search

import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.security.PermissionsImpl
import jetbrains.charisma.parser.parseResultUtil

import kotlinx.dnq.query.None
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

import mu.KLogging

class RequestBuilderImpl(private val permissions: PermissionsImpl, private val parseResult: IssuesParseResult) : RequestBuilder {
    companion object : KLogging()

    /**
     * All options are off until a setter runs, and sort() and secure() can only switch theirs on.
     */
    private var sorted: Boolean = false
    private var secured: Boolean = false
    private var unresolvedOnly: Boolean = false
    private var withTimeTrackingOnly: Boolean = false

    override fun sort(): RequestBuilder {
        sorted = true
        return this
    }

    override fun unresolvedOnly(value: Boolean): RequestBuilder {
        this.unresolvedOnly = value
        return this
    }

    override fun withTimeTrackingOnly(value: Boolean): RequestBuilder {
        this.withTimeTrackingOnly = value
        return this
    }

    override fun secure(): RequestBuilder {
        secured = true
        return this
    }

    override fun issues(): XdQuery<XdIssue> {
        val user = parseResult.context.currentUser
        if (secured) {
            val parseData = parseResult.issuesAndPositiveProjects
            val source = parseData.first
            val positiveProjects = parseData.second
            // The parse result's private projects are removed from the readable set and are also
            // passed to permissions.apply as invisible.
            val invisible = parseResult.privateProjects.toSet()
            val readProjects = security.getProjectsUnordered(user, Permission.READ_ISSUE, false) - invisible
            // with fast exclude, drafts and deleted issues are dropped by permissions.apply itself
            val maybeNonDrafts = if (PermissionsImpl.USE_FAST_EXCLUDE) source else permissions.excludeDraftsAndDeleted(source)
            // Filters run before sorting, and permissions.apply runs last on the filtered and
            // possibly sorted query.
            val withFiltersApplied = maybeNonDrafts.filterUnresolved().filterTimeTracking()
            val maybeSortedIssues = if (sorted) parseResultUtil.sort(XdIssue, withFiltersApplied, parseResult) else withFiltersApplied
            return permissions.apply(
                user,
                maybeSortedIssues,
                readProjects,
                positiveProjects,
                invisible,
                PermissionsImpl.USE_FAST_EXCLUDE
            )
        }
        // Without secure(), no permission check or draft exclusion takes place here.
        val issues = parseResult.documents.filterUnresolved().filterTimeTracking()
        return if (sorted) parseResultUtil.sort(XdIssue, issues, parseResult) else issues
    }

    private fun XdQuery<XdIssue>.filterUnresolved(): XdQuery<XdIssue> =
        if (unresolvedOnly && !parseResult.shouldIgnoreUnresolvedSetting()) this.query(XdIssue::resolved eq null) else this

    private fun XdQuery<XdIssue>.filterTimeTracking(): XdQuery<XdIssue> {
        if (!withTimeTrackingOnly) {
            return this
        }
        val projects = timeTrackingProvider.relatedProjects.toList()
        // Builds an OR of project matches starting from None. With projects A and B, it becomes
        // None or project == A or project == B.
        var query: NodeBase = None
        for (project in projects) {
            query = query or (XdIssue::project eq project)
        }
        return this.query(query)
    }
}
