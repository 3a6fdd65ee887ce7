/*
 * Stores, per user and project, a flag saying whether that project is pinned, kept in the
 * transient store, and turns these records into a query of the user's pinned projects.
 */
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1

/**
 * Whether a user pinned a project; no pin means not pinned.
 */
class XdProjectPin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectPin>("ProjectPin", TransientStoreContainer)

    /**
     * Cascade on both links: deleting the user or the project also deletes its pin records.
     */
    var user by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var project by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var pinned by xdBooleanProp()
}

/**
 * The distinct JVM name keeps this function from clashing with the extension below, since both
 * compile to static methods taking an XdUser.
 */
@JvmName("getPinnedProjectsOf")
fun getPinnedProjects(user: XdUser): XdQuery<XdProject> =
    XdProjectPin.query((XdProjectPin::user eq user) and (XdProjectPin::pinned eq true)).mapDistinct(XdProjectPin::project)

/**
 * Extension form of the same query.
 */
fun XdUser.getPinnedProjects(): XdQuery<XdProject> = getPinnedProjects(this)
