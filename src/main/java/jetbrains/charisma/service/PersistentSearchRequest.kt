/*
 * Adapts a stored search request to a user's search request: the detail level and saved queries
 * are read from and written to the stored record, and save creates saved queries linked to it.
 */
package jetbrains.charisma.service

import jetbrains.charisma.persistent.sortOrder.hierarchyRootsOrderProvider
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery
import org.joda.time.DateTime

class PersistentSearchRequest(
        override val owner: XdUser,
        private val search: XdSearchRequest
) : UserSearchRequest() {
    override var detailLevel: XdDetailLevel?
        get() = search.detailLevel
        set(value) {
            search.detailLevel = value
        }

    override val savedQueries: XdQuery<XdSavedQuery>
        get() = search.savedQueries

    /**
     * The new saved query gets the current time, links back to this search request and is pinned
     * for the owner both normally and in the helpdesk.
     */
    override fun save(name: String, query: String?): XdSavedQuery {
        return XdSavedQuery.new {
            this.name = name
            this.query = query
            date = DateTime.now()
            searchRequest = search
            setPinned(owner, true)
            setPinnedInHelpdesk(owner, true)
        }
    }

    override fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery {
        var folderQuery = ""
        // When the folder has a non-empty ordering query, it is prepended to the user query,
        // a space between them. Otherwise the prefix stays empty.
        if (contextFolder != null) {
            folderQuery = hierarchyRootsOrderProvider.getOrderedIssuesProvider(contextFolder)?.getQuery().takeIf { !it.isNullOrEmpty() }
                    ?: ""
        }
        // A null query with a folder prefix F stores "F "; with no prefix the query is passed on
        // unchanged, null included.
        return save(name, if (folderQuery.isEmpty()) query else folderQuery + " " + (query ?: ""))
    }
}
