package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import kotlin.reflect.KProperty
import kotlin.reflect.full.declaredMemberProperties

/**
 * The store ids the engine keeps, by the name of the engine's property: "xxxType" is the id of entity type "Xxx",
 * "xxxLinkId" of link "xxx", "xxxPropertyId" of property "xxx". Missing ones are created, so a new database gets
 * them too.
 */
internal fun preloadIds(store: PersistentEntityStoreImpl): Map<String, Int> = store.computeInTransaction { t ->
    val txn = t as PersistentStoreTransaction
    YouTrackTransientQueryEngine::class.declaredMemberProperties.map { it.name }.mapNotNull { name ->
        when {
            name.endsWith("Type") ->
                name to store.getEntityTypeId(txn, name.removeSuffix("Type").replaceFirstChar { it.uppercase() }, true)
            name.endsWith("LinkId") -> name to store.getLinkId(txn, name.removeSuffix("LinkId"), true)
            name.endsWith("PropertyId") -> name to store.getPropertyId(txn, name.removeSuffix("PropertyId"), true)
            else -> null
        }
    }.toMap()
}

internal fun getId(types: Map<String, Int>, property: KProperty<*>): Int =
        types[property.name] ?: throw IllegalStateException("No store id for ${property.name}")
