/*
 * Handles POST to export/issues. It first picks the issues: either the explicitly listed ones the
 * caller can access, or those found by a query within an optional folder. It then hands them to
 * the first exporter that supports a MIME type from the Accept header, passing an OK response
 * builder and returning the response the exporter produces.
 */
package jetbrains.charisma.persistent.export

import javax.ws.rs.BadRequestException
import javax.ws.rs.HeaderParam
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.core.Response

import jetbrains.charisma.parser.filter.FilterData
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueFolders.issueFoldersMapping
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.reports.dataExporterFactory
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.misc.IssueListExportDataSource
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.query.asIterable

import org.springframework.stereotype.Component

@Component
@RestInternal
@Path("export/issues")
class IssueExportResource : Resource<Entity> {

    @POST
    fun export(@HeaderParam("Accept") accept: String,
               request: IssuesExportRequest?): Response {
        if (request == null) {
            throw IllegalArgumentException("Empty request body is not allowed for POST requests")
        }

        // A supplied list, even an empty one, takes precedence over the query, and issues failing
        // canAccess are dropped silently rather than failing the request.
        val issues = request.issues?.map {
            it.find() as Issue
        }?.filter {
            it.canAccess()
        }?.map {
            it.xdEntity
        } ?: run {
            // Resolved issues are excluded only if the field was supplied and is true; a missing,
            // null or false value includes them.
            val unresolvedOnly = request.provides(IssuesExportRequest::unresolvedOnly) && request.unresolvedOnly == true
            val issueFolderId = request.folder?.id
            val xdIssueFolder = if (issueFolderId != null) getIssueFolder(issueFolderId) else null

            FilterData.create(request.query, xdIssueFolder?.xdEntity, loggedInUser).getIssues(secured = true, sorted = true,
                    unresolvedOnly = unresolvedOnly).asIterable()
        }

        // Accept values are tried in listed order: with "text/csv,application/json", CSV is used
        // if an exporter exists for it, else JSON. The header is split on commas only, so any
        // spaces around values reach forMime unchanged.
        val dataExporter = accept.split(",")
                .mapNotNull { dataExporterFactory.forMime(it) }
                .firstOrNull() ?: throw BadRequestException("Don't know how to export issues as $accept")

        return dataExporter.export(IssueListExportDataSource(issues), Response.ok())
    }

    /**
     * Resolves a folder id to its wrapper, throwing NotFoundException when no folder has that id.
     */
    private fun getIssueFolder(folderId: String): IssueFolder {
        return XdIssueFolder.tryFindById(folderId)?.let {
            issueFoldersMapping.wrap(it.entity)
        } ?: throw NotFoundException("Folder with id: $folderId is not found")
    }
}
