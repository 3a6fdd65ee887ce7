/*
 * Value record of a removed entity: its dnq type, its own id, its container's and author's ids,
 * and a created value.
 */
package jetbrains.charisma.event

import jetbrains.exodus.entitystore.EntityId
import kotlinx.dnq.XdEntityType

data class RemovedEntityData(
        val entityType: XdEntityType<*>,
        val entityId: EntityId,
        val containerId: EntityId,
        val created: Long,
        val authorId: EntityId
)
