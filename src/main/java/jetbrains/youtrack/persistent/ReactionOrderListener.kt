/*
 * Keeps a comment's reactionOrder up to date whenever its reactions change. reactionOrder is a
 * "|"-joined list of distinct reaction names, kept in the order they first appeared; a missing
 * name is stored as "".
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.persistent.listeners.GlobalXdListener

import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class ReactionOrderListener : GlobalXdListener<XdIssueComment>() {

    override fun updatedSync(old: XdIssueComment, current: XdIssueComment) {
        if (old.hasChanges(XdIssueComment::reactions)) {
            // If no order exists yet, it is built from the current reactions before the diff below
            // is applied.
            if (current.reactionOrder == null) {
                val reactions = current.reactions.toList()
                current.reactionOrder = reactions.map { it.reaction ?: "" }.distinct().joinToString("|")
            }

            val orderedReactions = current.reactionOrder?.split("|")?.toMutableList() ?: emptyList<String>().toMutableList()

            val old = old.reactions
            val new = current.reactions
            val removedReactions = old.exclude(new)
            val addedReactions = new.exclude(old)

            // New names go to the end. For example, the order "like|heart" becomes
            // "like|heart|smile" when a "smile" reaction is added.
            addedReactions.toList().filter { !orderedReactions.contains(it.reaction ?: "") }
                    .forEach { orderedReactions.add(it.reaction ?: "") }

            // A removed name is dropped only when no remaining reaction uses it. If two users
            // reacted "like" and one of them removes it, "like" stays in the order.
            removedReactions.toList()
                    .filter { oldReaction -> new.toList().none { it.reaction == oldReaction.reaction } }
                    .forEach { orderedReactions.remove(it.reaction ?: "") }

            current.reactionOrder = orderedReactions.joinToString("|")
        }
    }
}
