/*
 * Lists the watch folders a user can see: their own saved queries and tags, plus tags and saved
 * queries they may read but do not own, merged into one unsorted query.
 */
package jetbrains.charisma.service

import jetbrains.charisma.plugin.VisibleWatchFoldersProvider
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.ownSavedQueries
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.persistent.security.savedQuerySecurity
import jetbrains.youtrack.persistent.security.tagSecurity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
class MainVisibleWatchFoldersProvider : VisibleWatchFoldersProvider {
    override val ordinal: Int
        get() = 0

    override fun getVisibleFoldersUnsorted(user: XdUser): XdQuery<XdWatchFolder> {
        val ownSearches = user.ownSavedQueries
        val ownTags = user.tags
        // Lazy sequence; none() reads it once below, and the wrapping iterable reads it again when
        // the query runs.
        val sharedEntities = (tagSecurity.filterReadAccessibleNotOwn(XdIssueTag.all(), user).asSequence() +
                savedQuerySecurity.filterReadAccessibleNotOwn(XdSavedQuery.all(), user).asSequence())
        // With no shared items, the empty query is used instead of wrapping an empty iterable;
        // null entries are dropped before their entities are wrapped.
        val shared = if (sharedEntities.none()) XdWatchFolder.emptyQuery() else
            XdWatchFolder.all().query(IterableDecorator(sharedEntities.filterNotNull().map { it.entity }.asIterable()))
        return ownSearches + ownTags + shared
    }
}
