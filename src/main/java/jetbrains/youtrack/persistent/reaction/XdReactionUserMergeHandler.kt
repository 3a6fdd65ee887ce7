/*
 * Moves or removes a user's reactions when that account is merged into another or deleted. On a
 * merge, each reaction by the source user is handed to the target user, unless the target already
 * has a reaction with the same value. In that case every registered ReactionsMergeHandler moves
 * the reaction onto the existing one, and the duplicate is deleted. Merging into a guest, or
 * deleting a user, removes all of the user's reactions, and each handler's deleteAllReactions runs
 * first.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class XdReactionUserMergeHandler : UserMergeHandler {

  @Autowired
  lateinit var reactionMergeHandlers: List<ReactionsMergeHandler<*>>

  override val priority = 10000

  override fun userMerged(from: XdUser, into: XdUser) {
    if (into.isGuest) {
      deleteAllReactions(from)
      return
    }

    // toList fixes the set of reactions before the loop changes authors, so reassigning an author
    // does not alter the sequence being walked.
    for (reaction in XdReaction.all().filter { it.author eq from }.toList()) {
      val existingReaction = XdReaction.query((XdReaction::author eq into) and
                                                (XdReaction::reaction eq reaction.reaction)).firstOrNull()
      if (existingReaction == null) {
        reaction.author = into
      } else {
        reactionMergeHandlers.forEach {
          it.moveReaction(reaction, existingReaction)
        }
        // Deleting the duplicate keeps the target user down to one reaction per value.
        reaction.delete()
      }
    }
  }

  override fun userDeleted(deleted: XdUser, successor: XdUser) {
    deleteAllReactions(deleted)
  }

  private fun deleteAllReactions(deleted: XdUser) {
    XdReaction.all().filter { it.author eq deleted }
      .processInBatchesReducingSequence { reaction ->
        reactionMergeHandlers.forEach {
          it.deleteAllReactions(reaction)
        }
        reaction.delete()
      }
  }
}
