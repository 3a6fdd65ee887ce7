package jetbrains.charisma.persistent.queries

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIdSetIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import kotlinx.dnq.XdEntity

/**
 * The persistent iterable behind a query result; a plain collection of entities becomes the set of their ids.
 */
val Iterable<Entity>.asEntityIterable: EntityIterableBase
    get() = when (this) {
        is EntityIterableBase -> this
        is StaticTypedEntityIterable -> StaticTypedEntityIterable.instantiate(this).asEntityIterable
        else -> EntityIdSetIterable(DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction).also { result ->
            result.ids = fold(EntityIdSetFactory.newSet()) { ids, entity -> ids.add(entity.id) }
        }
    }

/**
 * The ids of these entities, as a set.
 */
val Iterable<XdEntity>.asXdEntityIdSet: EntityIdSet
    get() = fold(EntityIdSetFactory.newSet()) { ids, entity -> ids.add(entity.entityId) }

/**
 * An empty set as the shared empty instance; null stays null.
 */
val EntityIdSet?.maybeEmpty: EntityIdSet?
    get() = if (this != null && isEmpty) EntityIdSetFactory.newSet() else this

/**
 * The ids of the entities, without loading them where the iterable is persistent.
 */
fun getAsIdSequence(entities: Iterable<Entity>): Sequence<EntityId> {
    val iterable = StaticTypedEntityIterable.instantiate(entities)
    return if (iterable is EntityIterableBase) EntityIdIterator(iterable.iterator()).asSequence() else iterable.asSequence().map { it.id }
}

/**
 * The entity of the session with this id.
 */
fun toTransientEntity(id: EntityId, session: TransientStoreSession): TransientEntity = session.getEntity(id) as TransientEntity

/**
 * The ids an entity iterator yields, read without loading the entities.
 */
class EntityIdIterator(private val iterator: EntityIterator) : Iterator<EntityId> {
    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): EntityId = iterator.nextId() ?: throw NoSuchElementException()
}
