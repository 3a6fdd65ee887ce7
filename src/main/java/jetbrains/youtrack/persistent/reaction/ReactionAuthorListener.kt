/*
 * Sets the author of each newly added reaction to the logged-in user when no author is set yet.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class ReactionAuthorListener : SelfRegisteredXdListener<XdReaction>() {
    override fun addedSyncBeforeConstraints(added: XdReaction) {
        // Reads the raw author link by its database name, so a reaction created with an explicit
        // author keeps it.
        if (added.entity.getLink(XdReaction::author.getDBName()) == null) {
            added.author = loggedInUser
        }
    }
}
