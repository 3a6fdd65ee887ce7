/*
 * Applies the shared reaction merge steps to issue comments that hold a given reaction.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.contains
import org.springframework.stereotype.Component

@Component
class IssueCommentReactionsMergeHandler : ReactionsMergeHandler<XdIssueComment>(XdIssueComment) {
    /**
     * Matches comments whose reactions link includes the given reaction.
     */
    override fun findReactionQuery(reaction: XdReaction): NodeBase {
        return XdIssueComment::reactions contains reaction
    }
}
