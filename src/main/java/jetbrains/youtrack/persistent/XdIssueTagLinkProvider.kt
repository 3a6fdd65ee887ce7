/*
 * Each call supplies a new many-to-many link from XdIssue to XdIssueTag. The link is built for the
 * tag entity type, with XdIssueTag's given issue query property as its opposite side.
 */
package jetbrains.youtrack.persistent

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueTagLinkProvider(
    private val oppositeLink: KProperty1<XdIssueTag, XdMutableQuery<XdIssue>>,
    private val dbPropertyName: String?,
    private val dbOppositePropertyName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy
) : () -> XdManyToManyLink<XdIssue, XdIssueTag> {
    /**
     * Both stored property names, which may be null, pass through as given, followed by onDelete
     * and then onTargetDelete.
     */
    override fun invoke() = XdManyToManyLink(
        XdIssueTag::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false
    )
}
