/*
 * Root REST collection at "tags" that lists issue tags the caller may read. With no sort=true and
 * a blank or null query, it uses the inherited listing. Otherwise it searches the logged-in user's
 * tags through the watch folder service, and then either sorts them as watch folders or wraps them
 * as Tag entities passed through applySecurity. WatchFolderResource serves each element.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.service.watchFolderService
import jetbrains.gap.resource.get
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity

import kotlin.sequences.Sequence

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Component

@Component
@Path("tags")
open class TagsResource : XodusRootEntitySequenceResource(
        gapStoreProvider,
        XdIssueTag,
        fun(tag: DatabaseEntity): Boolean = tagSecurity.canReadIgnoreUpdateUser((tag as Tag).xdEntity)
) {
    override fun assertUpdateAccess() {
        // Updates use the watch folder update check in place of the default one.
        assertWatchFolderUpdateAccess()
    }

    @Context
    private lateinit var args: UriInfo

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        // Only the exact value "true" turns on sorting, so "TRUE" or "1" leaves it off.
        val hasSort = "true" == args["sort"]
        if (!hasSort && query.isNullOrBlank()) {
            return super.filterAll(query)
        }

        val user = loggedInUser
        val tags = watchFolderService.findTags(user, query)
        return if (hasSort) {
            tags.asSequence().sortWatchFolders<Tag>(user)
        } else {
            applySecurity(watchFolderService.findTags(user, query).asSequence()
                    .map { XodusDatabase.wrap(Tag::class.java, it.entity) })
        }
    }

    override fun getElementResource(element: DatabaseEntity): Any = WatchFolderResource(element, this)
}
