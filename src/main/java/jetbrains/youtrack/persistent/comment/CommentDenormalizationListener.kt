/*
 * Attaches a new denormalized comments record to each newly added issue and fills it at once.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * Class for comments count denormalization.
 */
@Component
class CommentDenormalizationListener : SelfRegisteredXdListener<XdIssue>() {
  override fun addedSync(added: XdIssue) {
    added.denormalizedComments = XdDenormalizedComments.new()
    // Recalculated right after creation so the new record reflects the issue's existing comments.
    added.denormalizedComments?.recalculate()
  }
}
