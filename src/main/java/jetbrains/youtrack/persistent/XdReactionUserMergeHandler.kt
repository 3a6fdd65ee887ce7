/*
 * A Spring component keeps reactions consistent when user accounts are merged or deleted. On a
 * merge, every reaction authored by the source user is reassigned to the target user. On a
 * deletion, the deleted user's reactions are removed rather than handed to the successor.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.plugins.UserMergeHandler
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.toXd
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component
import jetbrains.youtrack.core.persistent.XdReaction

@Component
class XdReactionUserMergeHandler : UserMergeHandler {
  override fun userMerged(from: Entity, into: Entity) {
    val fromXd = from.toXd<XdUser>()
    val intoXd = into.toXd<XdUser>()

    // The matches are collected into a list before reassigning, so changing the author doesn't
    // disturb the query being iterated.
    XdReaction.all().filter { it.author.eq(fromXd) }.toList().forEach { it.author = intoXd }
  }

  override fun userDeleted(deleted: Entity, successor: Entity) {
    val deleted = deleted.toXd<XdUser>()

    // The successor is ignored, and matching reactions are deleted in batches.
    XdReaction.all().filter { it.author.eq(deleted) }.processInBatchesReducingSequence { it.delete() }
  }

  override fun priority(): Int {
    return 10000
  }
}
