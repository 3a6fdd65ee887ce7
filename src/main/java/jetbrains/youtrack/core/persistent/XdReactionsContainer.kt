package jetbrains.youtrack.core.persistent

import kotlinx.dnq.query.XdMutableQuery

/**
 * An entity that users react to; reactionOrder keeps the reaction strings in the order they first
 * appeared, separated by "|".
 */
interface XdReactionsContainer {
    val reactions: XdMutableQuery<XdReaction>
    var reactionOrder: String?
}
