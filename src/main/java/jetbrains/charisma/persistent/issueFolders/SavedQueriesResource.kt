package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.persistent.security.savedQuerySecurity

import org.joda.time.DateTime
import org.springframework.stereotype.Component

/**
 * Serves the saved searches that the current user may read, as tags are served by [TagsResource].
 */
@Component
@Path("savedQueries")
open class SavedQueriesResource : XodusRootEntitySequenceResource(
        gapStoreProvider,
        XdSavedQuery,
        fun(query: DatabaseEntity): Boolean = savedQuerySecurity.canReadIgnoreUpdateUser((query as SavedQuery).xdEntity)
) {
    /**
     * Saved searches follow the watch folder update rule.
     */
    override fun assertUpdateAccess() {
        assertWatchFolderUpdateAccess()
    }

    /**
     * A new saved search is its creator's: it joins the creator's search request, made on first use, dated now, and is
     * then filled from the body.
     */
    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val user = loggedInUser
        val created = XdSavedQuery.new { searchRequest = user.searchRequest ?: XdSearchRequest.new(user); date = DateTime.now() }
        return XodusDatabase.wrap(SavedQuery::class.java, created.entity).also { it.updateFrom(entity) }
    }

    /**
     * Each saved search is served by the shared watch folder resource.
     */
    override fun getElementResource(element: DatabaseEntity): Any = WatchFolderResource(element, this)
}
