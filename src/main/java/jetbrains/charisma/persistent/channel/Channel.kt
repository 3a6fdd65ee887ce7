/*
 * Base wrapper over a stored channel entity that exposes its name and undo-comment flag and
 * answers access checks by asking security about that underlying entity.
 */
package jetbrains.charisma.persistent.channel

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.XdChannel
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity

abstract class Channel : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdChannel>()

    /**
     * Open so subclasses can replace the values read from the stored entity.
     */
    open val name: String
        get() = xdEntity.name

    open val canUndoComment: Boolean
        get() = xdEntity.canUndoComment

    override fun isAccessible(): Boolean {
        return security.isAccessible(xdEntity, Operation.READ)
    }

    override fun canUpdate(): Boolean {
        return security.isAccessible(xdEntity, Operation.UPDATE)
    }
}
