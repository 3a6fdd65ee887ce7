package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdReaction
import kotlinx.dnq.XdNaturalEntityType

/**
 * A reaction to an issue; XdIssueCommentReaction is the one to a comment.
 */
class XdIssueReaction(entity: Entity) : XdReaction(entity) {
    companion object : XdNaturalEntityType<XdIssueReaction>("IssueReaction", LegacyStoreContainer)
}
