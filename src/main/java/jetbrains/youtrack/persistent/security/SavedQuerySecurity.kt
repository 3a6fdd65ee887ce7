/*
 * Limits saved-query access on top of the watch-folder rules: queries owned by the default-queries
 * owner stay readable, but every other operation on them is refused and they can never be shared.
 * The "not own" filter matches on searchRequest rather than on owner.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.exodus.query.GetAll
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.ne
import org.springframework.stereotype.Component

@Component("savedQuerySecurity")
open class SavedQuerySecurity : WatchFolderSecurity<XdSavedQuery>() {
    override val xdEntityType: XdEntityType<XdSavedQuery> get() = XdSavedQuery

    override fun isAccessible(xdEntity: XdSavedQuery, operation: Operation, user: XdUser): Boolean =
        (operation.isRead() || !savedQueriesProvider.isDefaultQueriesOwner(xdEntity.owner)) &&
        super.isAccessible(xdEntity, operation, user)

    override fun canShare(folder: XdSavedQuery, user: XdUser): Boolean =
        !savedQueriesProvider.isDefaultQueriesOwner(folder.owner) &&
        super.canShare(folder, user)

    override fun getNotOwnFilterNode(user: XdUser): NodeBase =
        user.searchRequest?.let { ne(XdSavedQuery::searchRequest, it) } ?: GetAll()
}
