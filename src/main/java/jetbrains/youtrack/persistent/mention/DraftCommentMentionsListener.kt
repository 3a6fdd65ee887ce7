/*
 * Refreshes a draft comment's mentions within the transaction, before constraints are checked.
 * This happens on every creation, and on an update only when its text changed. Both paths pass the
 * current text values and a null second argument to AbstractMentionsListener.updateMentioned.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.reattach
import org.springframework.stereotype.Component

@Component
class DraftCommentMentionsListener : SelfRegisteredXdListener<XdDraftComment>() {
    override fun addedSyncBeforeConstraints(added: XdDraftComment) {
        AbstractMentionsListener.updateMentioned(added, null, getTextProperties().map { it.get(added) })
    }

    override fun updatedSyncBeforeConstraints(old: XdDraftComment, current: XdDraftComment) {
        val textProperties = getTextProperties()
        // The check matches by database name, so edits to any other field leave mentions
        // untouched.
        if (textProperties.any { old.reattach().hasChanges(it.dbName) }) {
            AbstractMentionsListener.updateMentioned(current, null, textProperties.map { it.get(current) })
        }
    }

    private fun getTextProperties(): List<XdTextPropertyWrapper<XdBaseIssueComment>> {
        return listOf(XdTextPropertyWrapper(XdBaseIssueComment::text, XdBaseIssueComment::text.getDBName()))
    }
}
