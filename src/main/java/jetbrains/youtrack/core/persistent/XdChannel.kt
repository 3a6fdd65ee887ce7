package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

/**
 * A way issues and comments come in; each kind of channel is a subtype.
 */
abstract class XdChannel(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdChannel>("Channel")

    abstract val name: String

    abstract val canUndoComment: Boolean
}
