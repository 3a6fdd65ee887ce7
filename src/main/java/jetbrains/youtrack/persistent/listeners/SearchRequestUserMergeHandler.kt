/*
 * Moves saved search queries from one user's search request into another's when users are merged
 * or deleted. On deletion, the deleted user's unshared queries are removed first, and then
 * userMerged moves the remaining ones. Each moved query is checked by name against the
 * destination. A query with the same name and the same text is skipped. A query with the same name
 * but different content is renamed with a suffix.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.filterNotShared
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class SearchRequestUserMergeHandler : UserMergeHandler {
  companion object : KLogging()

  override fun userMerged(from: XdUser, into: XdUser) {
    // Queries merged into the guest are handed to the deleted user instead
    val actualInto = if (into.isGuest) XdDeletedUser.get() else into
    /**
     * If the destination has no search request, nothing is moved and the source queries stay where
     * they are.
     */
    val destRequest = actualInto.searchRequest ?: return
    /**
     * The destination names are collected once before the loop, so queries added during the loop
     * are not in this set.
     */
    val destQueryNames = destRequest.savedQueries.asIterable().map { it.name }.toSet()
    from.searchRequest?.savedQueries?.asSequence()?.forEach {
      logger.debug("Query to merge: " + it.query + ", owner  " + it.searchRequest.owner.fullName + " to " + into.fullName)
      if(it.name in destQueryNames) {
        val existingQuery: XdSavedQuery = destRequest.savedQueries.query(XdSavedQuery::name eq it.name).first()
        // A same-named query is left out only when its text matches and it has no custom order.
        // For example, a query named Open with equal text is skipped, while one with different
        // text becomes Open_from_ followed by the source login.
        if (existingQuery.query == it.query && !it.hasCustomOrder) {
          return@forEach
        }
        // Same name but different content: keep both, renaming the merged one
        destRequest.savedQueries.add(it)
        it.name = it.name + "_from_" + from.login
      } else
        destRequest.savedQueries.add(it)
    }
  }

  override fun userDeleted(deleted: XdUser, successor: XdUser) {
    // Unshared queries are deleted before delegating, so the later merge sees only the rest.
    deleted.searchRequest?.savedQueries?.filterNotShared()?.asSequence()?.forEach {
      logger.debug("Query to delete: " + it.query + ", owner  " + it.searchRequest.owner.fullName + " to " + successor.fullName)
      it.delete()
    }
    userMerged(deleted, successor)
  }

  /**
   * This is the same priority value that the other merge handlers in this package return.
   */
  override val priority: Int
    get() = 10000


}
