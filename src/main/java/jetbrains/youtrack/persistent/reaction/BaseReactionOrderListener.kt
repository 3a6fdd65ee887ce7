/*
 * Keeps a comment's reactionOrder, a "|"-joined list of distinct reaction strings, in step with
 * the reactions link that subclasses name through reactionsProperty. On each update that changes
 * the link, new strings go to the end and strings no reaction still carries are dropped, so the
 * order in which strings first appeared is kept.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.XdReactionsContainer
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Component

@Component
abstract class BaseReactionOrderListener<T>: SelfRegisteredXdListener<T>() where T: XdComment, T: XdReactionsContainer {
    abstract val reactionsProperty: KProperty1<T, XdQuery<XdReaction>>

    override fun updatedSync(old: T, current: T) {
        if (old.hasChanges(reactionsProperty)) {
            // Null reaction strings count as the empty string here and below, so they still take
            // one slot in the order.
            val currentReactions = reactionsProperty(current).toList().map { it.reaction ?: "" }.distinct()
            if (current.reactionOrder == null) {
                current.reactionOrder = currentReactions.joinToString("|")
            }

            // The mutable set keeps the split order and ignores duplicates, so later appends land
            // at the end.
            val orderedReactions: MutableSet<String> = current.reactionOrder?.split("|").orEmpty().toMutableSet()
            val removedReactions = reactionsProperty(old).exclude(reactionsProperty(current))
            val addedReactions = reactionsProperty(current).exclude(reactionsProperty(old))

            addedReactions
                    .toList()
                    .filter { !orderedReactions.contains(it.reaction) }
                    .forEach {
                        orderedReactions += it.reaction ?: ""
                    }

            removedReactions
                    .toList()
                    .filter { !currentReactions.contains(it.reaction) }
                    .forEach {
                        orderedReactions -= it.reaction ?: ""
                    }
            // Repairs a stored order that names strings no longer present or misses current ones;
            // stale entries go and missing ones are appended in current order.
            if (orderedReactions.size != currentReactions.size || !orderedReactions.containsAll(currentReactions)) {
                // Recalculate order
                logger.debug("Recalculate reactions order for comment ${current.entityId}")
                orderedReactions.removeIf { !currentReactions.contains(it) }
                orderedReactions += currentReactions - orderedReactions
            }
            current.reactionOrder = orderedReactions.joinToString("|")
        }
    }

    companion object : KLogging()
}
