/*
 * Bridges raw-entity user merge callbacks to typed users: both Entity overrides wrap their
 * arguments as XdUser and forward to the abstract typed methods that implementers supply.
 */
package jetbrains.charisma.service

import jetbrains.charisma.plugins.UserMergeHandler
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.toXd

interface XdUserMergeHandler : UserMergeHandler {

    fun userMerged(from: XdUser, into: XdUser)

    fun userDeleted(deleted: XdUser, successor: XdUser)

    override fun userMerged(from: Entity, into: Entity): Unit = userMerged(from.toXd<XdUser>(), into.toXd<XdUser>())

    override fun userDeleted(deleted: Entity, successor: Entity): Unit = userDeleted(deleted.toXd<XdUser>(), successor.toXd<XdUser>())
}
