/*
 * Holds the ids of the moved issue and of the optional issue it should trail.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.context.ContextData
import jetbrains.exodus.entitystore.EntityId

data class ReorderData(val leading: EntityId?, val moved: EntityId) : ContextData
