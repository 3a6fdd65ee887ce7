/*
 * Models one reaction on an issue comment as a persistent entity whose parent is that comment,
 * with author, reaction and comment combined in one composite index.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlin.reflect.KMutableProperty1
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import jetbrains.youtrack.core.persistent.XdReaction

class XdIssueCommentReaction(entity: Entity) : XdReaction(entity) {
  companion object : XdNaturalEntityType<XdIssueCommentReaction>("IssueCommentReaction", LegacyStoreContainer) {
    override val compositeIndices = listOf(listOf<KMutableProperty1<XdIssueCommentReaction, out Any?>>(XdIssueCommentReaction::author, XdIssueCommentReaction::reaction, XdIssueCommentReaction::comment))
  }
  /**
   * Parent link paired with the comment's reactions child collection, so each reaction belongs to
   * exactly one comment.
   */
  var comment: XdIssueComment by xdParent(XdIssueComment::reactions)
}
