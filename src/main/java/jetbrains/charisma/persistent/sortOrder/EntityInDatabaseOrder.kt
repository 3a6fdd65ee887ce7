/*
 * Adds an XdEntity type parameter X to EntitySortOrder without adding members.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity
import kotlinx.dnq.XdEntity

abstract class EntityInDatabaseOrder<T : Entity, X : XdEntity> : EntitySortOrder<T>()
