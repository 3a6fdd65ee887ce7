/*
 * Detaches reactions from every entity of one type that holds them, found through the per-type
 * query from findReactionQuery. deleteAllReactions removes a reaction from each holder, while
 * moveReaction replaces one reaction with another in each holder.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.XdReactionsContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

abstract class ReactionsMergeHandler<T> where T: XdEntity, T: XdReactionsContainer {

    abstract fun findReactionQuery(reaction: XdReaction): NodeBase

    val entityType: XdEntityType<T>

    /**
     * Accepts the entity type of any subtype of T, so subclasses can pass a type such as XdIssue
     * directly.
     */
    constructor(entityType: XdEntityType<out T>) {
        @Suppress("UNCHECKED_CAST")
        this.entityType = entityType as XdEntityType<T>
    }

    fun deleteAllReactions(reaction: XdReaction) {
        entityType.query(findReactionQuery(reaction))
            .asSequence()
            .forEach {
                it.reactions.remove(reaction)
            }
    }

    fun moveReaction(oldAuthorReaction: XdReaction, existingReaction: XdReaction) {
        entityType.query(findReactionQuery(oldAuthorReaction))
            .asSequence()
            .forEach {
                it.reactions.remove(oldAuthorReaction)
                // Skipping an existing link keeps a holder that already has the target reaction
                // from getting it twice.
                if (!it.reactions.contains(existingReaction)) {
                    it.reactions.add(existingReaction)
                }
            }
    }
}
