/*
 * Bridges DNQ wrappers and raw store values: sequences of wrappers become typed queries, entity
 * types map to the store's numeric ids, and query results become sets of entity ids.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

/**
 * Each wrapper is unwrapped to its raw entity before the conversion.
 */
fun <T : XdEntity> Sequence<T>.asQuery(entityType: XdEntityType<T>): XdQuery<T> =
    map { it.entity }.asIterable().asQuery(entityType)

/**
 * The id the persistent store gives the entity type.
 */
fun getEntityTypeId(entityType: XdEntityType<*>): Int = persistentEntityStore.getEntityTypeId(entityType.entityType)

/**
 * The JvmName keeps this extension from clashing on the JVM with the function above, which has the
 * same signature.
 */
@JvmName("getEntityTypeIdOf")
fun XdEntityType<*>.getEntityTypeId(): Int = getEntityTypeId(this)

/**
 * An empty query yields an empty set.
 */
fun XdQuery<*>.toIdSet(): EntityIdSet =
    asIterable().fold(EntityIdSetFactory.newSet()) { set, it -> set.add(it.entity.id) }
