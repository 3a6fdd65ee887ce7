/*
 * Each call supplies a new many-to-many link from XdIssue to XdUser. The link is built for the
 * user entity type, with XdUser's given issue query property as its opposite side.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueUserLinkProvider(
    private val oppositeLink: KProperty1<XdUser, XdMutableQuery<XdIssue>>,
    private val dbPropertyName: String?,
    private val dbOppositePropertyName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy
) : () -> XdManyToManyLink<XdIssue, XdUser> {
    /**
     * Both stored property names, either of which may be null, pass through as given, followed by
     * onDelete and then onTargetDelete.
     */
    override fun invoke() = XdManyToManyLink(
        XdUser::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false
    )
}
