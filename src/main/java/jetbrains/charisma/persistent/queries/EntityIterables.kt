package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.StaticTypedEntityIterable

/**
 * The persistent iterable behind a query; the query must be one the store runs (not an in-memory list).
 */
fun Iterable<Entity>.getAsEntityIterable(): EntityIterable = StaticTypedEntityIterable.instantiate(this) as EntityIterable
