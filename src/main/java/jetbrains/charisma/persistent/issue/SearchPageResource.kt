/*
 * Handles a POST of a partial SearchPage. It loads the anchor issue under the caller's access,
 * resolves at most one folder, and settles page size and query. It then hands these to the search
 * page service and wraps the returned issues, index and total into a new SearchPage.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.service.SearchPageService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.ProjectImpl
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.findByLegacyId
import org.springframework.stereotype.Component

@Component
@Path("searchPage")
@Produces("application/json")
class SearchPageResource : Resource<Entity> {
    /**
     * Looked up from the service locator on each access rather than injected.
     */
    val service: SearchPageService
        get() {
            return ServiceLocator.getBean("searchPageService") as SearchPageService
        }

    @Context
    private lateinit var args: UriInfo

    @POST
    fun getPage(page: SearchPage): SearchPage {
        require(page, SearchPage::issue)
        // An omitted flag counts as false, so resolved issues are not filtered out.
        val unresolvedOnly = if (page.provides(SearchPage::unresolvedOnly)) page.unresolvedOnly else false

        // When the lookup yields null, the request ends with a 404.
        val issueFromDb = page.issue?.findSecuredOrNull() ?: throw NotFoundException()

        // the folder is taken from the first of folder, projectId, folderId, tagId the client provided
        val folderFromDb: IssueFolder? = if (page.provides(SearchPage::folder))
            page.folder?.findSecuredOrNull()
        else if (page.provides(SearchPage::projectId))
            // An unknown or unreadable project gives a null folder, which the service receives as
            // no folder at all.
            page.projectId?.let { ProjectImpl.findReadableProject(it, loggedInUser)?.let { entity -> XodusDatabase.wrap(Project::class.java, entity) } }
        else if (page.provides(SearchPage::folderId))
            page.folderId?.let { XdSavedQuery.findByLegacyId(it)?.let { savedQuery -> savedQuery.toKt<WatchFolder>() } }
        else if (page.provides(SearchPage::tagId))
            page.tagId?.let { XdIssueTag.findByLegacyId(it)?.let { tag -> tag.toKt<WatchFolder>() } }
        else null
        // Requested sizes are capped at MAX_PAGE_SIZE: 5000 becomes 1000, while 50 stays 50. When
        // omitted, the size is 20.
        val pageSize = if (page.provides(SearchPage::pageSize)) MAX_PAGE_SIZE.coerceAtMost(page.pageSize) else 20
        val query = if (page.provides(SearchPage::query)) page.query else ""
        // The service returns the page's issues as database entities plus the index and total,
        // destructured in that order.
        val (foundIssues, index, total) = service.getPage(issueFromDb.entity, folderFromDb, query, unresolvedOnly, pageSize)

        // Echoes the resolved values; projectId is set only when the folder is a Project.
        return SearchPage(issue = issueFromDb,
                folder = folderFromDb,
                projectId = (folderFromDb as? Project)?.shortName,
                folderId = folderFromDb?.folderId,
                query = query,
                pageSize = pageSize,
                index = index,
                total = total,
                _foundIssues = foundIssues.map { XodusDatabase.wrap(Issue::class.java, it) })
    }
}
