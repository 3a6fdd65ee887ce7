/*
 * Persistent issue folder entity with a required, validated name, an optional blob holding a
 * custom issue order, and a count of ordered issues. Project queries, pinning and access checks
 * are delegated to mpsType together with this folder's underlying entity. resetOrder clears all of
 * the custom-order state at once.
 */
package jetbrains.youtrack.core.persistent.issue

import java.io.InputStream

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.IssueFolderImpl
import jetbrains.youtrack.core.security.Operation

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdRequiredStringProp
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdLinkedIssuesOrder

abstract class XdIssueFolder(entity: Entity) : XdEntity(entity) {
    var name : String by xdRequiredStringProp(constraints = nameValidator)
    var numberOfOrdered : Int by xdIntProp()
    var customOrder : InputStream? by xdBlobProp()

    /**
     * True while any blob is stored, and false again after resetOrder.
     */
    val hasCustomOrder: Boolean get() = customOrder != null

    open val queryProjects : XdQuery<XdProject> get() =
        mpsType.queryProjects(entity).asQuery(XdProject)

    /**
     * The answer comes from mpsType.isNotUnpinned for this user and folder.
     */
    fun isPinned(user: XdUser): Boolean = mpsType.isNotUnpinned(user.entity, entity)

    fun setPinned(user: XdUser, value: Boolean) = mpsType.setPinned(user.entity, value, entity)

    /**
     * When no user is given, the logged-in user is converted to an XdUser and checked.
     */
    open fun isAccessible(operation: Operation, user: XdUser = loggedInUser.toXd()): Boolean = mpsType.isAccessible(operation, user.entity, entity)

    /**
     * The blob, the counter and the XdLinkedIssuesOrder records are cleared together, so no order
     * records are left for this folder.
     */
    fun resetOrder() {
        customOrder = null
        numberOfOrdered = 0
        // Deletes each XdLinkedIssuesOrder whose issueFolder is this folder.
        XdLinkedIssuesOrder.query(XdLinkedIssuesOrder::issueFolder eq this).asSequence().forEach { it.delete() }
    }

    companion object : XdLegacyEntityType<IssueFolderImpl, XdIssueFolder>()
}
