/*
 * Merges saved queries that the root search request holds under a default query's name into the
 * system default saved query from each provider. For each duplicate, moveWatchRules points its
 * watch rules at the system query, skipping owners who already watch it, and then deletes the
 * duplicate and flushes. The refactoring is marked applied once every provider is processed.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdWatchRule
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet
import mu.KLogging

class RefactoringSubscribeToDefaultSystemSearches : XdRefactoring() {

    companion object : KLogging()

    override fun apply() {
        /**
         * The search request with no parent is taken as the root, and only its saved queries are
         * searched for duplicates.
         */
        val rootRequest = XdSearchRequest.query(LinkEqual("parent", null)).first()

        savedQueriesProvider.defaultSavedQueryProviders.forEach { provider ->
            val name = provider.getName(xdApplicationMetaData.locale)
            logger.info { "Processing default saved query $name" }
            val systemDefaultSavedQuery = provider.getOrCreateSavedQuery()
            // Several root saved queries may share a default query's name; each is merged into the
            // system one, which may itself be held by the root request.
            val rootDefaultSavedQueries = rootRequest.savedQueries.query(XdSavedQuery::name eq name).toList() - systemDefaultSavedQuery
            rootDefaultSavedQueries.forEach {
                moveWatchRules(it, systemDefaultSavedQuery)
            }
        }

        markApplied()
    }

    private fun moveWatchRules(fromDefaultSavedQuery: XdSavedQuery, toDefaultSavedQuery: XdSavedQuery) {
        // The keys pair the name with the entity id, so log lines can tell apart queries that
        // share a name.
        val fromKey = "[${fromDefaultSavedQuery.name}:${fromDefaultSavedQuery.entityId}]"
        val toKey = "[${toDefaultSavedQuery.name}:${toDefaultSavedQuery.entityId}]"
        // The owners are collected before any rule moves, so the set holds only users who watched
        // the target beforehand, and rules moved in this call don't add to it.
        val subscribedUsers = toDefaultSavedQuery.watchRules.mapDistinct(XdWatchRule::owner).toSet()
        fromDefaultSavedQuery.watchRules.toList().processInBatches("Moved %d watch rules from $fromKey to $toKey") { watchRule ->
            // users already subscribed to the target query keep their existing rule
            if (watchRule.owner !in subscribedUsers) {
                watchRule.watchFolder = toDefaultSavedQuery
            }
        }

        logger.info { "Moved watch rules of ${fromDefaultSavedQuery.name} to $toKey from $fromKey" }
        logger.info { "Deleting $fromKey (${fromDefaultSavedQuery.entityId})" }
        fromDefaultSavedQuery.delete()
        flush()
    }

}
