/*
 * Each call supplies a new many-to-many link from XdIssue to XdUserGroup. The link is built for
 * the user group entity type, with XdUserGroup's given issue query property as its opposite side.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueUserGroupLinkProvider(
    private val oppositeLink: KProperty1<XdUserGroup, XdMutableQuery<XdIssue>>,
    private val dbPropertyName: String?,
    private val dbOppositePropertyName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy
) : () -> XdManyToManyLink<XdIssue, XdUserGroup> {
    /**
     * Both stored property names, either of which may be null, pass through as given, followed by
     * onDelete and then onTargetDelete.
     */
    override fun invoke() = XdManyToManyLink(
        XdUserGroup::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false
    )
}
