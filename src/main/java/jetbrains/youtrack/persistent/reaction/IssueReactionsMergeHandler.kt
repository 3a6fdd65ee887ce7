/*
 * Applies the shared reaction merge steps to issues that hold a given reaction.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.contains
import org.springframework.stereotype.Component

@Component
class IssueReactionsMergeHandler : ReactionsMergeHandler<XdIssue>(XdIssue) {
    /**
     * Matches issues whose reactions link includes the given reaction.
     */
    override fun findReactionQuery(reaction: XdReaction): NodeBase {
        return XdIssue::reactions contains reaction
    }
}
