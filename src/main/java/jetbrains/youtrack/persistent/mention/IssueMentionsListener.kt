package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Keeps the mentions of an issue's own texts (those the issue mention sources supply, such as the description) in
 * step with them: they are found again when the issue is made or one of those texts changes.
 */
@Component
class IssueMentionsListener : SelfRegisteredXdListener<XdIssue>() {
    @Autowired
    private lateinit var mentionsProvider: IssueArticleMentionsProvider

    override fun addedSyncBeforeConstraints(added: XdIssue) {
        AbstractMentionsListener.denormalizeMentions(added)
    }

    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        if (mentionsProvider.getTextProperties(current).any { current.hasChanges(it.dbName) }) {
            AbstractMentionsListener.denormalizeMentions(current)
        }
    }
}
