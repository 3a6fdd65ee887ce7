// Stand-in for the kotlinx.dnq ORM layer (outside code): entity types with a single entity, made on first use.
package kotlinx.dnq.singleton

import kotlinx.dnq.DefaultStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.store.container.StoreContainer

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String? = null,
                                                   storeContainer: StoreContainer = DefaultStoreContainer) :
    XdNaturalEntityType<T>(entityType, storeContainer) {

    /** Sets the values of the entity when it is made. */
    open fun T.initSingleton() {}

    fun get(): T = all().firstOrNull() ?: new { initSingleton() }
}
