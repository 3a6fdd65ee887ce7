package jetbrains.charisma.main

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.PropertiesIterable

/**
 * All entities of a type; [warmUp] reads every id once, so the pages of the type's tree are in the cache.
 */
class WarmupableEntitiesOfTypeIterable(private val txn: PersistentStoreTransaction, entityTypeId: Int) :
    EntitiesOfTypeIterable(txn, entityTypeId) {
    fun warmUp() = readAllIds(txn)
}

/**
 * The entities of a type that have a property, in the order of its values; [warmUp] reads the property index once.
 */
class WarmupablePropertiesIterable(private val txn: PersistentStoreTransaction, entityTypeId: Int, propertyId: Int) :
    PropertiesIterable(txn, entityTypeId, propertyId) {
    fun warmUp() = readAllIds(txn)
}

private fun EntityIterableBase.readAllIds(txn: PersistentStoreTransaction) {
    val iterator = getIteratorImpl(txn)
    while (iterator.hasNext()) {
        iterator.nextId()
    }
}
