/*
 * Turns client-supplied issue stubs into issues the caller can access, gathers the actions for
 * those issues' projects, and counts issues that match search queries. getIssuesActions reuses
 * getIssues to resolve its input. Both counting endpoints go through getCount, which parses the
 * query against an optional secured folder, builds a secured request and picks an exact, rough or
 * sentinel count. The strict flag comes from the current request's "strict" parameter.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.EntityAction
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.plugin.actionsProviders
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.filters.gapRequest

import org.springframework.stereotype.Component

@Component
@Path("issuesGetter")
@Produces(MediaType.APPLICATION_JSON)
open class IssuesGetterResource : Resource<Entity> {
    // get ids only, return full entities with description ranges.
    @POST
    public fun getIssues(issues: List<Issue>): List<Entity> =
            issues.mapNotNull { requestedIssue ->
                val issue =
                        if (requestedIssue.provides(Issue::idReadable)) {
                            // When the stub carries a readable id, the issue is looked up by that
                            // id and wrapped. Issues the caller cannot access are dropped, just
                            // like issues that are not found.
                            issueByIdProvider.getIssueById(requestedIssue.idReadable)?.let {
                                XodusDatabase.wrap(Issue::class.java, it.entity)
                            }?.takeIf { it.canAccess() }
                        } else {
                            // Otherwise the stub is resolved through findSecuredOrNull, and a null
                            // result drops it from the returned list.
                            requestedIssue.findSecuredOrNull()
                        } ?: return@mapNotNull null
                // The description range is copied only when the client sent one, so an omitted
                // field gives null.
                issue.descriptionRange = if (requestedIssue.provides(Issue::descriptionRange)) requestedIssue.descriptionRange else null
                return@mapNotNull issue
            }

    @POST
    @Path("actions")
    fun getIssuesActions(issues: List<Issue>) =
            getIssues(issues).map { (it as Issue).xdEntity.project }.toSet().run {
                actionsProviders.getAllIssueActions(this)
            }.map { EntityAction(it, null) }.sortedBy { it.name }

    @POST
    @Path("count")
    @RestPublic
    public fun getIssuesCount(data: IssueCountResponse): IssueCountResponse =
            getCount(data, isStrict(), true)

    @POST
    @Path("counts")
    public fun getIssueCounts(data: MultiCountResponse): MultiCountResponse {
        // The strict flag is read once and shared by every count in the batch.
        val strict = isStrict()
        return MultiCountResponse().apply {
            counts = data.counts?.mapNotNull {
                try {
                    // Because throwParseErrors is false, a query with parse errors yields an entry
                    // with count -2 instead of failing the batch. Any ParseErrorException that
                    // still escapes drops only that entry.
                    getCount(it, strict, false)
                } catch (ex: ParseErrorException) {
                    // ignore for multiple counts
                    null
                }
            }
        }
    }

    /**
     * Strict is false when there is no current request or no "strict" parameter.
     */
    private fun isStrict(): Boolean =
            gapRequest?.getParameter("strict")?.toBoolean() ?: false

    private fun getCount(data: IssueCountResponse, strict: Boolean = false, throwParseErrors: Boolean = false): IssueCountResponse {
        val securedFolder = data.folder?.findSecured()
        // Defaults to false when the field was not sent or is null.
        val unresolvedOnly = if (data.provides(IssueCountResponse::unresolvedOnly)) data.unresolvedOnly ?: false else false
        val context = contextFactory.createSearchContext(loggedInUser)
        val parseResult = issueSearchParser.parse(listOfNotNull(securedFolder?.xdEntity), data.query ?: "", context)
        val parseErrors = parseResult.parseErrors?.toList() ?: emptyList()
        // Only the single-count endpoint passes true here, so only it rejects a bad query with a
        // localized error.
        if (parseErrors.isNotEmpty() && throwParseErrors) throw ParseErrorException(parseErrors, context, "query", localizer.localizedMsg("Issue.cant_parse_search_query"))

        val requestBuilder = requestBuilderFactory.newRequestBuilder(parseResult).secure().also {
            it.unresolvedOnly(unresolvedOnly)
        }

        val requestedIssues = StaticTypedEntityIterable.instantiate(requestBuilder.issues().entityIterable)
        return IssueCountResponse().apply {
            query = data.query
            folder = securedFolder
            // The cases are checked in order: an in-memory collection gives its size, and any
            // other non-EntityIterableBase gives -1. Otherwise parse errors give -2, strict
            // computes the exact size, and the default is the rough estimate.
            count = when {
                requestedIssues is Collection<*> -> requestedIssues.size.toLong()
                requestedIssues !is EntityIterableBase -> -1L
                // -2 when the query has parse errors
                parseErrors.isNotEmpty() -> -2L
                strict -> requestedIssues.source.size()
                else -> requestedIssues.source.roughCount
            }
        }
    }
}
