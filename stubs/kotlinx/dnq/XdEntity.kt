// Stand-in for the kotlinx.dnq ORM layer (outside code): entities, entity types and their registration.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.queryAll
import kotlinx.dnq.store.container.StoreContainer
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

abstract class XdEntity(val entity: Entity) {
    open fun constructor() {}

    open fun beforeFlush() {}

    open fun delete() {
        entity.delete()
    }

    val xdId: String get() = entity.toIdString()
    val entityId get() = entity.id
    val isNew: Boolean get() = (entity as? TransientEntity)?.isNew ?: false
    val isRemoved: Boolean get() = (entity as? TransientEntity)?.isRemoved ?: false
    fun hasChanges(property: String): Boolean = (entity as? TransientEntity)?.hasChanges(property) ?: false
    fun hasChangesExcepting(properties: Array<String>): Boolean = (entity as? TransientEntity)?.hasChangesExcepting(properties) ?: false
    val isReadOnly: Boolean get() = entity !is TransientEntity || (entity.store as? TransientEntityStore)?.threadSession?.isReadonly == true

    override fun equals(other: Any?) = other is XdEntity && entity == other.entity
    override fun hashCode() = entity.hashCode()
    override fun toString() = "${javaClass.simpleName}(${entity.toIdString()})"
}

/** The type of an entity class: its companion object. */
abstract class XdEntityType<out T : XdEntity>(val storeContainer: StoreContainer = DefaultStoreContainer) {
    abstract val entityType: String

    /** Groups of properties whose values together are unique among the entities of the type. */
    open val compositeIndices: List<List<KProperty1<*, *>>> get() = emptyList()

    val session: TransientStoreSession get() = storeContainer.store.threadSessionOrThrow

    open fun wrap(entity: Entity): T {
        @Suppress("UNCHECKED_CAST")
        return XdModel.wrap(entity, this) as T
    }

    open fun all(): XdQuery<T> = queryAll(this)

    open fun new(init: (T.() -> Unit) = {}): T {
        val entity = session.newEntity(entityType)
        return wrap(entity).apply {
            constructor()
            init()
        }
    }
}

abstract class XdNaturalEntityType<T : XdEntity>(entityType: String? = null,
                                                 storeContainer: StoreContainer = DefaultStoreContainer) : XdEntityType<T>(storeContainer) {
    override val entityType: String = entityType ?: (javaClass.enclosingClass ?: javaClass).simpleName.removePrefix("Xd")
}

/** Marks an entity type whose wrapper is built by the type itself. */
interface XdNaturalWrapper {
    fun naturalWrap(entity: Entity): XdEntity
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    companion object {
        const val ENUM_CONST_NAME_FIELD = "name"
    }

    val name: String get() = entity.getProperty(ENUM_CONST_NAME_FIELD) as String? ?: ""

    val displayName: String get() = name
}

abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String? = null,
                                                  storeContainer: StoreContainer = DefaultStoreContainer) : XdNaturalEntityType<T>(entityType, storeContainer) {
    internal val enumInits = LinkedHashMap<String, T.() -> Unit>()

    inner class EnumField(private val init: T.() -> Unit) {
        operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): EnumField {
            enumInits[property.name] = init
            return this
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get(property.name)
    }

    fun get(name: String): T {
        val txn = session
        val found = txn.persistentTransaction.find(entityType, XdEnumEntity.ENUM_CONST_NAME_FIELD, name).first
        if (found != null) return wrap(txn.newEntity(found))
        val entity = txn.newEntity(entityType)
        entity.setProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD, name)
        return wrap(entity).apply { (enumInits[name] ?: {}).invoke(this) }
    }

    val values: List<T> get() = enumInits.keys.map { get(it) }

    /** Declares an enum constant; its entity is made on first use and found by name afterwards. */
    fun enumField(init: T.() -> Unit = {}): EnumField = EnumField(init)
}

/** Registers extension properties of entity types with the model. */
interface XdModelPlugin {
    val typeExtensions: List<KProperty1<out XdEntity, *>> get() = emptyList()
}

class RequiredPropertyUndefinedException(entity: XdEntity, property: KProperty<*>) :
    RuntimeException("Required field ${property.name} of ${entity.javaClass.simpleName} is undefined")

object DefaultStoreContainer : StoreContainer {
    override val store: TransientEntityStore get() = DnqUtils.getTransientStore()
}

val TransientEntityStore.session: TransientStoreSession get() = threadSessionOrThrow

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun <T : XdEnumEntity> XdEnumEntityType<T>.enumField(init: T.() -> Unit = {}): XdEnumEntityType<T>.EnumField = EnumField(init)

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = XdModel.toXd(this) as T
