package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdNullableLongProp

/**
 * An issue a user opened lately, with the time of that visit; pinned ones stay on the list.
 */
class XdRecentIssue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdRecentIssue>("RecentIssue", TransientStoreContainer)

    var user by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var issue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)
    var date by xdNullableLongProp()
    var pinned by xdBooleanProp()
}
