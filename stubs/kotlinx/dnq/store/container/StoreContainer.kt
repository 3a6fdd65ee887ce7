// Stand-in for the kotlinx.dnq ORM layer (outside code): the holder of the store an entity type lives in.
package kotlinx.dnq.store.container

import jetbrains.exodus.database.TransientEntityStore

interface StoreContainer {
    val store: TransientEntityStore
}
