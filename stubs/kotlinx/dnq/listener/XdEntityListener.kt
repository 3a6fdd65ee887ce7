// Stand-in for the kotlinx.dnq ORM layer (outside code): typed entity listeners called on flush.
package kotlinx.dnq.listener

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

interface XdEntityListener<in T : XdEntity> {
    fun addedSyncBeforeConstraints(added: T) {}
    fun addedSync(added: T) {}
    fun addedAsync(added: T) {}
    fun updatedSyncBeforeConstraints(old: T, current: T) {}
    fun updatedSync(old: T, current: T) {}
    fun updatedAsync(old: T, current: T) {}
    fun removedSyncBeforeConstraints(removed: T) {}
    fun removedSync(removed: T) {}
    fun removedAsync(removed: T) {}
}

/** Adapts a typed listener to the entity listener of the events multiplexer; equal adapters wrap the same listener. */
private class XdLegacyListener<T : XdEntity>(val listener: XdEntityListener<T>) : IEntityListener<Entity> {
    override fun addedSyncBeforeConstraints(added: Entity) = listener.addedSyncBeforeConstraints(added.toXd())
    override fun addedSync(added: Entity) = listener.addedSync(added.toXd())
    override fun addedAsync(added: Entity) = listener.addedAsync(added.toXd())
    override fun updatedSyncBeforeConstraints(old: Entity, current: Entity) = listener.updatedSyncBeforeConstraints(old.toXd(), current.toXd())
    override fun updatedSync(old: Entity, current: Entity) = listener.updatedSync(old.toXd(), current.toXd())
    override fun updatedAsync(old: Entity, current: Entity) = listener.updatedAsync(old.toXd(), current.toXd())
    override fun removedSyncBeforeConstraints(removed: Entity) = listener.removedSyncBeforeConstraints(removed.toXd())
    override fun removedSync(removed: Entity) = listener.removedSync(removed.toXd())
    override fun removedAsync(removed: Entity) = listener.removedAsync(removed.toXd())
    override fun equals(other: Any?) = other is XdLegacyListener<*> && other.listener == listener
    override fun hashCode() = listener.hashCode()
}

fun <T : XdEntity> XdEntityListener<T>.asLegacyListener(): IEntityListener<Entity> = XdLegacyListener(this)

fun <T : XdEntity> IEventsMultiplexer.addListener(entityType: XdEntityType<T>, listener: XdEntityListener<T>) =
    addListener(entityType.entityType, listener.asLegacyListener())

fun <T : XdEntity> IEventsMultiplexer.removeListener(entityType: XdEntityType<T>, listener: XdEntityListener<T>) =
    removeListener(entityType.entityType, listener.asLegacyListener())

fun <T : XdEntity> XdEntityType<T>.addListener(multiplexer: IEventsMultiplexer, listener: XdEntityListener<T>) =
    multiplexer.addListener(this, listener)

fun <T : XdEntity> XdEntityType<T>.removeListener(multiplexer: IEventsMultiplexer, listener: XdEntityListener<T>) =
    multiplexer.removeListener(this, listener)

/** Listens through the events multiplexer of the store. */
fun <T : XdEntity> XdEntityType<T>.addListener(store: TransientEntityStore, listener: XdEntityListener<T>) =
    (store.changesMultiplexer ?: throw IllegalStateException("The store has no events multiplexer")).addListener(this, listener)

fun <T : XdEntity> XdEntityType<T>.removeListener(store: TransientEntityStore, listener: XdEntityListener<T>) =
    store.changesMultiplexer?.removeListener(this, listener)

fun <T : XdEntity> IEventsMultiplexer.addListener(entity: T, listener: XdEntityListener<T>) =
    addListener(entity.entity, listener.asLegacyListener())
