/*
 * Each call supplies a new parent-to-many-children link from XdIssue to XdIssueComment. The link
 * is built for the comment entity type, with the given issue property of the comment as its
 * opposite side and the given stored property name, which may be null.
 */
package jetbrains.youtrack.persistent

import kotlinx.dnq.link.XdParentToManyChildrenLink
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueCommentLinkProvider(
    private val oppositeLink: KProperty1<XdIssueComment, XdIssue?>,
    private val dbPropertyName: String?
) : () -> XdParentToManyChildrenLink<XdIssue, XdIssueComment> {
    override fun invoke() = XdParentToManyChildrenLink(
        XdIssueComment::class.entityType, oppositeLink, dbPropertyName, false
    )
}
