/*
 * Serves the sortedIssues JSON endpoint, which loads an issue tree either from a folder or from a
 * bare query. The folder comes from the folderId, or else from a hidden saved query matching the
 * query text. The parameters are then passed to one of two tree loaders.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.security.PermissionsImpl

import kotlinx.dnq.util.findById

import org.springframework.stereotype.Service

@Service
@Path("sortedIssues")
@Produces("application/json")
open class SortedIssuesResource : Resource<SortedIssuesResponse> {
    @Context
    lateinit var uriInfo: UriInfo

    @GET
    open fun doGet(@QueryParam("folderId") folderId: String?,
                     @QueryParam("query") query: String?,
                     @QueryParam("flatten") flatten: Boolean?,
                     @QueryParam("topRoot") topRoot: Int?,
                     @QueryParam("skipRoot") skipRoot: Int?,
                     @QueryParam("unresolvedOnly") unresolvedOnly: Boolean?,
                     @QueryParam("fast") fast: Boolean?
    ): SortedIssuesResponse {
        // Defaults: 1000 roots taken, none skipped.
        val top = topRoot ?: 1000
        val skip = skipRoot ?: 0

        // Assigned on every call, so a missing fast parameter sets it back to false.
        PermissionsImpl.USE_FAST_EXCLUDE = fast ?: false

        val folder = getIssueFolder(folderId, query)
        // For a hidden saved query the query text is not passed to the loader.
        val isHiddenSavedQuery = (folder as? XdSavedQuery)?.hidden ?: false

        // Without any folder, the raw query alone drives loading.
        val issues = if (folder != null) {
            IssueTreeLoader(folder, flatten == true, unresolvedOnly ?: false)
                .getIssuesTree(if (isHiddenSavedQuery) null else query, top, skip).toList()
        } else {
            IssueQueryTreeLoader(query, flatten == true, unresolvedOnly ?: false)
            .getIssuesTree(top, skip).toList()
        }
        // Count is the size of the returned top-level list, not a total over all matching issues.
        return SortedIssuesResponse(issues, issues.size)
    }

    /**
     * A folderId that resolves to nothing falls back to the hidden saved query lookup, and null
     * comes back if that finds nothing either.
     */
    private fun getIssueFolder(folderId: String?, query: String?): XdIssueFolder? =
            (if (folderId != null) XdIssueFolder.findById(folderId) else null)
                    ?: XdSavedQuery.findHidden(query, false)

}
