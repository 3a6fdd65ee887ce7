package jetbrains.youtrack.gaprest.db.util

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KMutableProperty1

/** A new stored entity of this body's class, filled from the body. */
@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> T.create(): T {
    val cls = sourceClazz() as Class<out T>
    val type = XodusDatabase.entityTypeOf(cls) ?: throw IllegalStateException("${cls.name} serves no entity type")
    val created = XodusDatabase.wrap(cls, type.new().entity)
    created.updateFrom(this)
    return created
}

/** Stores this request body: updates the entity it names by id, or creates a new one. */
fun <T : DatabaseEntity> T.save(): T = when {
    isBound -> this
    id.isNotEmpty() -> find().also { it.updateFrom(this) }
    else -> create()
}

@JvmName("saveEntity")
fun <T : DatabaseEntity> save(entity: T): T = entity.save()

/** The stored entity this body names by its custom values, or a new empty one of its class. */
@Suppress("UNCHECKED_CAST")
fun <T : CustomFindableDatabaseEntity<*>> T.findOrCreate(): T {
    this as DatabaseEntity
    val found = customFind()
    val cls = sourceClazz() as Class<out DatabaseEntity>
    if (found != null) return XodusDatabase.wrap(cls, found.entity) as T
    val type = XodusDatabase.entityTypeOf(cls) ?: throw IllegalStateException("${cls.name} serves no entity type")
    return XodusDatabase.wrap(cls, type.new().entity) as T
}

/** Sets link [property] to the stored entity that [that] names, when [that] provides it. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, V : DatabaseEntity?> T.applyLink(that: Entity, property: KMutableProperty1<T, V>) {
    if (!that.provides(property)) return
    property.set(this, property.get(that as T)?.find() as V)
}

@JvmName("applyLinkTo")
fun <T : Entity, V : DatabaseEntity?> applyLink(target: T, that: Entity, property: KMutableProperty1<T, V>) = target.applyLink(that, property)
