package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.security.savedQuerySecurity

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
     * Each saved search is served by the shared watch folder resource.
     */
    override fun getElementResource(element: DatabaseEntity): Any = WatchFolderResource(element, this)
}
