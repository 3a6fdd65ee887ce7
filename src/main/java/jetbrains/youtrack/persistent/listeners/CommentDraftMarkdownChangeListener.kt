/*
 * Keeps the logged-in user's general markdown preference in step with edits to a draft comment's
 * markdown flag. When the flag changes, the same owner's drafts whose text is null get the new
 * flag too. Nothing happens when the rule engine reports an ignored thread.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.loggedInUserOrNull
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

class CommentDraftMarkdownChangeListener : XdEntityListener<XdDraftComment> {
    override fun updatedSync(old: XdDraftComment, current: XdDraftComment) {
        if (ruleEngine.isIgnoreThread) {
            return
        }

        // With no logged-in user this returns early, so neither the profile nor any other draft is
        // touched.
        val userProfile = userProfileService.getGeneralUserProfile(loggedInUserOrNull ?: return)
        if (old.usesMarkdown != current.usesMarkdown) {
            val usesMarkdown = current.usesMarkdown
            userProfile.useMarkdown = usesMarkdown
            // the owner's drafts without text follow the new setting as well
            XdDraftComment.query((XdDraftComment::owner eq current.owner) and (XdDraftComment::text eq null)).asSequence().forEach {
                it.usesMarkdown = usesMarkdown
            }
        }
    }
}
