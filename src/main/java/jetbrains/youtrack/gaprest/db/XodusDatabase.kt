package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.util.entityTypeOfClass
import org.reflections.Reflections
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Wraps stored entities into REST entities and knows which REST class serves which entity type. */
object XodusDatabase {
    private val explicit = ConcurrentHashMap<String, Class<out DatabaseEntity>>()
    private val found: Map<String, Class<out DatabaseEntity>> by lazy { scan() }

    /** Wraps [entity] into a new instance of [cls]. */
    fun <T : jetbrains.gap.resource.Entity> wrap(cls: Class<out T>, entity: Entity): T {
        val instance = cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        @Suppress("UNCHECKED_CAST")
        return bind(instance as DatabaseEntity, entity) as T
    }

    /** Wraps [entity] into an instance of [cls] made with [ctorArgs]. */
    fun <T : jetbrains.gap.resource.Entity, X : XdEntity> wrap(cls: Class<out T>, entity: Entity, vararg ctorArgs: Any?): T =
        if (ctorArgs.isEmpty()) wrap(cls, entity) else wrap(cls.kotlin, entity, *ctorArgs)

    fun <T : jetbrains.gap.resource.Entity> wrap(cls: KClass<out T>, entity: Entity, vararg ctorArgs: Any?): T {
        val ctor = cls.java.declaredConstructors.firstOrNull { it.parameterCount == ctorArgs.size && !it.isSynthetic }
            ?: throw IllegalArgumentException("${cls.java.name} has no constructor of ${ctorArgs.size} arguments")
        ctor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return bind(ctor.newInstance(*ctorArgs) as DatabaseEntity, entity) as T
    }

    /** Wraps [entity] into the class that [mapping] names for its entity type or the nearest super type. */
    fun wrapWithTypeNames(mapping: Map<String, Class<out DatabaseEntity>>, entity: Entity): DatabaseEntity {
        val cls = typeNames(entity.type).firstNotNullOfOrNull { mapping[it] }
            ?: throw IllegalArgumentException("No REST class for entity type ${entity.type}")
        return wrap(cls, entity)
    }

    /** Makes [cls] the REST class of the entities of [type]. */
    fun registerMapping(type: XdEntityType<*>, cls: KClass<out DatabaseEntity>) {
        if (Modifier.isAbstract(cls.java.modifiers)) throw IllegalArgumentException("${cls.java.name} is abstract")
        explicit[type.entityType] = cls.java
    }

    /** Wraps [entity] into the REST class of its entity type (or of its nearest super type). */
    fun wrapByType(entity: Entity): DatabaseEntity = wrap(classOf(entity.type), entity)

    /** The REST class serving entities of [entityType]. */
    fun classOf(entityType: String): Class<out DatabaseEntity> = typeNames(entityType).firstNotNullOfOrNull { explicit[it] ?: found[it] }
        ?: throw IllegalStateException("No REST class for entity type $entityType")

    /** Wraps [entity] into [cls], or into the REST class of its type when [cls] is abstract. */
    fun <T : DatabaseEntity> wrapAs(cls: Class<out T>, entity: Entity): T {
        @Suppress("UNCHECKED_CAST")
        if (!Modifier.isAbstract(cls.modifiers)) return wrap(cls, entity)
        val own = classOf(entity.type)
        if (!cls.isAssignableFrom(own)) throw IllegalStateException("${own.name} is no ${cls.name}")
        @Suppress("UNCHECKED_CAST")
        return wrap(own, entity) as T
    }

    /** The entity type whose entities [cls] serves (the type of its `xdEntity`). */
    fun entityTypeOf(cls: Class<*>): XdEntityType<*>? = xdClassOf(cls)?.let { runCatching { entityTypeOfClass(it) }.getOrNull() }

    private fun bind(instance: DatabaseEntity, entity: Entity): DatabaseEntity {
        instance._setEntity(entity as? TransientEntity ?: transientEntityStore.session.newEntity(entity))
        return instance
    }

    private fun typeNames(entityType: String): Sequence<String> {
        val node = XdModel[entityType] ?: return sequenceOf(entityType)
        return generateSequence(node) { it.parentNode }.map { it.entityType.entityType }
    }

    private fun xdClassOf(cls: Class<*>): Class<*>? {
        var c: Class<*>? = cls
        while (c != null && c != DatabaseEntity::class.java) {
            c.declaredMethods.firstOrNull { it.name == "getXdEntity" && it.parameterCount == 0 && !it.isBridge }?.let { return it.returnType }
            c = c.superclass
        }
        return null
    }

    /**
     * Finds the REST classes of the tree: each serves the entity type of its `xdEntity`. An abstract class serves its
     * type only when no concrete one does (as the base type that a request body's `$type` names a subclass of).
     */
    private fun scan(): Map<String, Class<out DatabaseEntity>> {
        val byType = HashMap<String, MutableList<Class<out DatabaseEntity>>>()
        Reflections("jetbrains").getSubTypesOf(DatabaseEntity::class.java)
            .filter { !it.isAnonymousClass && !it.isLocalClass }
            .forEach { cls -> entityTypeOf(cls)?.let { byType.getOrPut(it.entityType) { ArrayList() }.add(cls) } }
        return byType.mapValues { (type, all) ->
            val classes = all.filter { !Modifier.isAbstract(it.modifiers) }.ifEmpty { all }
            val xdName = XdModel[type]?.entityClass?.simpleName?.removePrefix("Xd")
            classes.firstOrNull { it.simpleName == xdName }
                ?: classes.firstOrNull { c -> classes.all { c.isAssignableFrom(it) } }
                ?: classes.minByOrNull { it.name }!!
        }
    }
}
