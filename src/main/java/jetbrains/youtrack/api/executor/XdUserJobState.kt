package jetbrains.youtrack.api.executor

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

/**
 * A stored user job is PENDING until a processor starts it, IN_PROGRESS while it runs, and then
 * COMPLETED or FAILED; CANCELLED when a user or the start-up cancels it.
 */
class XdUserJobState(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdUserJobState>("UserJobState", TransientStoreContainer) {
        val PENDING by enumField { }
        val IN_PROGRESS by enumField { }
        val COMPLETED by enumField { }
        val FAILED by enumField { }
        val CANCELLED by enumField { }
    }
}
