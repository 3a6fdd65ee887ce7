// Stand-in for the kotlinx.dnq ORM layer (outside code): model nodes, property names and change tracking helpers.
package kotlinx.dnq.util

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.RequiredPropertyUndefinedException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.XdLink
import kotlinx.dnq.query.SearchingEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.simple.XdProperty
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance

/** One registered entity type with its properties and links, including inherited ones. */
class XdHierarchyNode(val entityType: XdEntityType<*>, val parentNode: XdHierarchyNode?) {
    val children: MutableList<XdHierarchyNode> = java.util.concurrent.CopyOnWriteArrayList()
    val entityClass: Class<*> = entityType.javaClass.enclosingClass
    val properties = ConcurrentHashMap<String, XdProperty<*, *>>()
    val links = ConcurrentHashMap<String, XdLink<*, *>>()

    private val constructor: (Entity) -> XdEntity = if (entityType is XdNaturalWrapper) {
        { entityType.naturalWrap(it) }
    } else {
        val ctor = if (Modifier.isAbstract(entityClass.modifiers)) null else entityClass.getConstructor(Entity::class.java)
        ({ ctor?.newInstance(it) as? XdEntity ?: throw IllegalStateException("${entityClass.name} is abstract") })
    }

    init {
        parentNode?.let {
            properties.putAll(it.properties)
            links.putAll(it.links)
        }
        if (!Modifier.isAbstract(entityClass.modifiers)) {
            try {
                val instance = wrap(SearchingEntity(entityType.entityType, emptyList()))
                var cls: Class<*>? = instance.javaClass
                while (cls != null && cls != XdEntity::class.java) {
                    cls.declaredFields.filter { it.name.endsWith("\$delegate") && !Modifier.isStatic(it.modifiers) }.forEach {
                        it.isAccessible = true
                        register(it.name.removeSuffix("\$delegate"), it.get(instance))
                    }
                    cls = cls.superclass
                }
            } catch (e: Exception) {
                // a type whose instances cannot be made here registers its properties on first use
            }
        }
    }

    fun wrap(entity: Entity): XdEntity = constructor(entity)

    /** An instance to read in a search clause; an abstract type lends one of its concrete subtypes. */
    fun searchInstance(entity: SearchingEntity): XdEntity? =
        if (Modifier.isAbstract(entityClass.modifiers) && entityType !is XdNaturalWrapper) {
            children.firstNotNullOfOrNull { it.searchInstance(entity) }
        } else {
            wrap(entity)
        }

    /** Registers a delegate, looking through one level of wrapping delegates. */
    fun register(name: String, delegate: Any?) {
        when (delegate) {
            is XdProperty<*, *> -> properties.putIfAbsent(name, delegate)
            is XdLink<*, *> -> links.putIfAbsent(name, delegate)
            is ReadOnlyProperty<*, *>, is ReadWriteProperty<*, *> -> delegate.javaClass.declaredFields.forEach {
                it.isAccessible = true
                val inner = it.get(delegate)
                if (inner is XdProperty<*, *> || inner is XdLink<*, *>) register(name, inner)
            }
        }
        children.forEach { it.register(name, delegate) }
    }

    fun isSubtypeOf(type: String): Boolean = generateSequence(this) { it.parentNode }.any { it.entityType.entityType == type }

    fun allProperties(): Map<String, XdProperty<*, *>> = properties

    val simpleProperties: Map<String, XdProperty<*, *>> get() = properties
    val linkProperties: Map<String, XdLink<*, *>> get() = links
}

private val entityTypes = ConcurrentHashMap<Class<*>, XdEntityType<*>>()

fun entityTypeOfClass(cls: Class<*>): XdEntityType<*> = entityTypes.getOrPut(cls) {
    cls.kotlin.companionObjectInstance as? XdEntityType<*>
        ?: throw IllegalArgumentException("${cls.name} has no entity type companion")
}

@Suppress("UNCHECKED_CAST")
val <T : XdEntity> KClass<T>.entityType: XdEntityType<T> get() = entityTypeOfClass(java) as XdEntityType<T>
@Suppress("UNCHECKED_CAST")
@get:JvmName("classEntityType")
val <T : XdEntity> Class<T>.entityType: XdEntityType<T> get() = entityTypeOfClass(this) as XdEntityType<T>

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> typedEntityTypeOf(cls: Class<T>): XdEntityType<T> = entityTypeOfClass(cls) as XdEntityType<T>

@Suppress("UNCHECKED_CAST")
val <T : XdEntity> T.entityType: XdEntityType<T>
    get() {
        var cls: Class<*> = javaClass
        while (XdModel.entityTypeOfClassOrNull(cls) == null) cls = cls.superclass
        return entityTypeOfClass(cls) as XdEntityType<T>
    }

inline fun <reified T : XdEntity> entityTypeCompanion(): XdEntityType<T> = T::class.entityType

val XdEntityType<*>.enclosingEntityClass: Class<*> get() = javaClass.enclosingClass

@JvmName("entityTypeOf")
fun XdEntity.getEntityType(): XdEntityType<*> = entityType

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> getEntityType(entityClass: Class<T>): XdEntityType<T> = entityTypeOfClass(entityClass) as XdEntityType<T>

/** The entity type of the class, or null for a class that is no entity class. */
@JvmName("entityTypeOrNull")
fun getEntityType(entityClass: KClass<*>): XdEntityType<*>? = XdModel.entityTypeOfClassOrNull(entityClass.java)

@JvmName("entityTypeOfKClass")
fun <T : XdEntity> KClass<T>.getEntityType(): XdEntityType<T> = entityType

internal fun nodeOf(xd: XdEntity): XdHierarchyNode? =
    XdModel[xd.entity.type] ?: XdModel.entityTypeOfClassOrNull(xd.javaClass)?.let { XdModel.registerNode(it) }

/** Records a delegate met while reading or writing, for properties declared outside the entity class. */
fun registerLazily(thisRef: XdEntity, name: String, delegate: Any) {
    val node = XdModel[thisRef.entity.type] ?: return
    val known = if (delegate is XdLink<*, *>) node.links[name] else node.properties[name]
    if (known == null) node.register(name, delegate)
}

private fun KProperty1<*, *>.ownerClass(): Class<*>? =
    (parameters.firstOrNull()?.type?.classifier as? KClass<*>)?.java

private fun delegateOf(entityType: XdEntityType<*>?, property: KProperty1<*, *>): Any? {
    val node = entityType?.let { XdModel[it.entityType] ?: XdModel.registerNode(it) }
    node?.links?.get(property.name)?.let { return it }
    node?.properties?.get(property.name)?.let { return it }
    val owner = property.ownerClass() ?: return null
    return XdModel.hierarchy.values.filter { owner.isAssignableFrom(it.entityClass) }
        .firstNotNullOfOrNull { it.links[property.name] ?: it.properties[property.name] }
}

fun linkDelegateOf(entityType: XdEntityType<*>?, property: KProperty1<*, *>): XdLink<*, *>? =
    delegateOf(entityType, property) as? XdLink<*, *>

fun KProperty1<*, *>.getDBName(entityType: XdEntityType<*>? = null): String = when (val d = delegateOf(entityType, this)) {
    is XdLink<*, *> -> d.dbName(name)
    is XdProperty<*, *> -> d.dbName(name)
    else -> name
}

fun <T : XdEntity> KProperty1<*, *>.getDBName(entityClass: KClass<T>): String = getDBName(entityClass.getEntityType())

val KProperty1<*, *>.dbName: String get() = getDBName()

// Change tracking of the current session, read by listeners and beforeFlush hooks.

private val XdEntity.transient: TransientEntity? get() = entity as? TransientEntity

fun <R : XdEntity> R.hasChanges(): Boolean = transient?.hasChanges() ?: false

infix fun <R : XdEntity> R.hasChanges(property: KProperty1<R, *>): Boolean =
    transient?.hasChanges(property.getDBName(entityType)) ?: false

fun <R : XdEntity> R.hasChangesExcepting(vararg properties: KProperty1<R, *>): Boolean =
    transient?.hasChangesExcepting(properties.map { it.getDBName(entityType) }.toTypedArray()) ?: false

/** The value the property had when the session last flushed. */
fun <R : XdEntity, T> R.getOldValue(property: KProperty1<R, T>): T? {
    val entity = transient ?: return null
    if (entity.isNew) return null
    val snapshot = com.jetbrains.teamsys.dnq.database.TransientStoreUtil.snapshotOf(entity)
    @Suppress("UNCHECKED_CAST")
    val old = entityType.wrap(snapshot) as R
    return try {
        property.get(old)
    } catch (e: RequiredPropertyUndefinedException) {
        null
    }
}

fun <R : XdEntity, T : XdEntity> R.getAddedLinks(property: KProperty1<R, XdQuery<T>>): XdQuery<T> {
    val link = linkDelegateOf(entityType, property) ?: throw IllegalArgumentException("${property.name} is not a link")
    @Suppress("UNCHECKED_CAST")
    val type = link.targetType as XdEntityType<T>
    val entity = transient ?: return type.queryOf()
    return XdQueryImpl(entity.getAddedLinks(link.dbName(property.name)), type)
}

fun <R : XdEntity, T : XdEntity> R.getRemovedLinks(property: KProperty1<R, XdQuery<T>>): XdQuery<T> {
    val link = linkDelegateOf(entityType, property) ?: throw IllegalArgumentException("${property.name} is not a link")
    @Suppress("UNCHECKED_CAST")
    val type = link.targetType as XdEntityType<T>
    val entity = transient ?: return type.queryOf()
    return XdQueryImpl(entity.getRemovedLinks(link.dbName(property.name)), type)
}

/** The value of the property, or null where a required value is not set. */
fun <R : XdEntity, T> R.getSafe(property: KProperty1<R, T>): T? = try {
    property.get(this)
} catch (e: RequiredPropertyUndefinedException) {
    null
}

fun <T : XdEntity> XdEntityType<T>.findById(id: String): T {
    val session = storeContainer.store.threadSession ?: throw IllegalStateException("No current transaction")
    val entity = session.getEntity(session.toEntityId(id))
    if (entity.type != this.entityType && XdModel[entity.type]?.isSubtypeOf(this.entityType) != true) {
        throw jetbrains.exodus.entitystore.EntityRemovedInDatabaseException(this.entityType, entity.id)
    }
    return wrap(entity)
}

/** The same entity, read in the current session of its store. */
fun <T : XdEntity> T.reattach(): T {
    val e = entity as? TransientEntity ?: return this
    val session = e.store.let { it as jetbrains.exodus.database.TransientEntityStore }.threadSession ?: return this
    @Suppress("UNCHECKED_CAST")
    return entityType.wrap(session.newLocalCopy(e)) as T
}

/** Makes the delegate once, on first use, and shares it between all entities. */
class XdPropertyCachedProvider<T>(private val create: () -> T) {
    private val delegate by lazy(create)

    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): T = delegate
}
