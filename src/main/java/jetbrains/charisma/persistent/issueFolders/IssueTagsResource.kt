/*
 * Serves issue tags as a REST collection under "issueTags", letting the `sort` URL flag and the
 * search query change how the list is built. With neither present, the base root-entity listing is
 * used unchanged. Otherwise the logged-in user's tags come from `watchFolderService`. They are
 * then either ordered through `sortWatchFolders` or wrapped as `IssueTag` and security-filtered.
 * Each tag is handled further by `WatchFolderResource`.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.watchFolderService
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.get
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.query.asSequence

@Path("issueTags")
class IssueTagsResource :
        XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdIssueTag, IssueTag::class.java), defaultSecurityFilter) {

    /**
     * Injected per request; `filterAll` reads the `sort` query parameter from it.
     */
    @Context
    private lateinit var args: UriInfo

    /**
     * Tags use the same update-permission check as other watch folders.
     */
    override fun assertUpdateAccess() {
        assertWatchFolderUpdateAccess()
    }

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        // Only the exact string "true" turns sorting on; "TRUE", "1" or a missing parameter leave
        // it off.
        val hasSort = "true" == args["sort"]
        // A whitespace-only query such as "  " counts as no query.
        if (!hasSort && (query == null || query.isBlank())) {
            return super.filterAll(query)
        }
        val user = xdLoggedInUser
        val tags = watchFolderService.findTags(user, query)
        return if (hasSort) {
            tags
                    .asSequence()
                    .sortWatchFolders<IssueTag>(user)
        } else {
            // Each found tag's entity is wrapped as `IssueTag` so `applySecurity` can filter it.
            watchFolderService
                    .findTags(user, query)
                    .asSequence()
                    .map { XodusDatabase.wrap(IssueTag::class.java, it.entity) }
                    .applySecurity()
        }
    }

    /**
     * The parent resource is passed along with each tag.
     */
    override fun getElementResource(element: DatabaseEntity): Any {
        return WatchFolderResource(element, this)
    }
}
