/*
 * Applies the shared mention listener to issue comments, naming the comment text as the property
 * it reads.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.persistent.XdIssueComment
import kotlin.reflect.KProperty1
import org.springframework.stereotype.Component

@Component
class CommentMentionsListener : AbstractMentionsListener<XdIssueComment>() {
    override val property: KProperty1<XdIssueComment, String?>
        get() = XdIssueComment::text
}
