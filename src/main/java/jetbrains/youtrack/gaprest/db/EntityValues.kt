/*
 * Moves property values between REST entities and the store. read and write look for a same-named
 * member property on the entity's xdEntity by reflection. A link query found there is served as a
 * live LinkDatabaseEntities view, or rewritten in place. Other values of such a property pass
 * through toRest or toXd. Without such a property, the raw Entity's links, properties and blobs
 * are used, and write keeps a value the store cannot hold in the owner's pojo map.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import org.joda.time.DateTime
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Reads and writes the stored values of REST properties: through the property of the same name of the entity's
 * `xdEntity` when it has one (so that the entity model's conversions and opposite links apply), else directly on
 * the stored entity.
 */
internal object EntityValues {
    /**
     * Reflects over the member properties on every call and turns off access checks on the match
     * so private ones can be read; null when no property has that name.
     */
    @Suppress("UNCHECKED_CAST")
    private fun xdProperty(xd: XdEntity, name: String): KProperty1<Any, Any?>? =
        (xd::class.memberProperties.firstOrNull { it.name == name } as KProperty1<Any, Any?>?)?.also { it.isAccessible = true }

    /**
     * Only a plain class counts; a type parameter or a null type gives null, which the checks
     * below treat as no known class.
     */
    private fun classOf(type: KType?): KClass<*>? = type?.classifier as? KClass<*>

    /**
     * Class of the first type argument, e.g. List<Issue> gives Issue; a raw or star-projected type
     * gives null.
     */
    private fun elementClass(type: KType): KClass<*>? = classOf(type.arguments.firstOrNull()?.type)

    private fun isEntityClass(cls: KClass<*>?) = cls != null && cls.isSubclassOf(DatabaseEntity::class)

    private fun isCollection(cls: KClass<*>?) = cls != null && (cls.isSubclassOf(Iterable::class) || cls == Sequence::class)

    @Suppress("UNCHECKED_CAST")
    fun read(owner: DatabaseEntity, name: String, type: KType): Any? {
        val xd = owner.xdEntity
        val property = xdProperty(xd, name)
        if (property != null) {
            val value = property.get(xd)
            // A mutable link query under a collection-typed REST property becomes a live view, so
            // later edits go through LinkDatabaseEntities; a non-collection type falls to toRest.
            if (value is XdMutableQuery<*> && isCollection(classOf(type))) return LinkDatabaseEntities<DatabaseEntity, DatabaseEntity>(owner, name, elementClass(type)?.java)
            return toRest(value, type)
        }
        val entity = owner.entity
        val cls = classOf(type)
        return when {
            // A single link is wrapped as the declared class, or as the target's own REST class
            // when the declared one is abstract.
            isEntityClass(cls) -> entity.getLink(name)?.let { XodusDatabase.wrapAs<DatabaseEntity>((cls as KClass<out DatabaseEntity>).java, it) }
            // A collection of entities without an xd property is likewise a live view over the raw
            // link.
            isCollection(cls) && isEntityClass(elementClass(type)) -> LinkDatabaseEntities<DatabaseEntity, DatabaseEntity>(owner, name, elementClass(type)?.java)
            else -> convert(entity.getProperty(name) ?: entity.getBlobString(name), cls)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun write(owner: DatabaseEntity, name: String, type: KType, value: Any?) {
        val xd = owner.xdEntity
        val property = xdProperty(xd, name)
        // A settable xd property takes the value converted to its own declared type, so a Long of
        // milliseconds becomes a DateTime.
        if (property is KMutableProperty1<Any, Any?>) {
            property.set(xd, toXd(value, property.returnType))
            return
        }
        val current = property?.get(xd)
        // A read-only link query is rewritten: items are mapped before clear(), so an element that
        // is not an entity fails the cast before anything is removed, and a non-iterable value
        // just empties the link.
        if (current is XdMutableQuery<*>) {
            val query = current as XdMutableQuery<XdEntity>
            val items = (value as? Iterable<*>)?.map { toXd(it, null) as XdEntity }
            query.clear()
            items?.forEach { query.add(it) }
            return
        }
        // A read-only xd property that is not a link query can't be written; only entities without
        // such a property reach the raw store below.
        if (property != null) throw UnsupportedOperationException("Property $name of ${xd.javaClass.simpleName} can't be set")
        val entity = owner.entity
        when (value) {
            // Null clears all three storage forms, because the kind of the old stored value is not
            // known here.
            null -> { entity.deleteProperty(name); entity.deleteBlob(name); entity.deleteLinks(name) }
            is DatabaseEntity -> entity.setLink(name, value.find().entity)
            is Iterable<*> -> {
                // Targets are looked up before the old links are deleted, so a lookup that throws
                // leaves the link as it was.
                val items = value.map { (it as DatabaseEntity).find().entity }
                entity.deleteLinks(name)
                items.forEach { entity.addLink(name, it) }
            }
            is Comparable<*> -> entity.setProperty(name, value)
            // a value the store does not hold (such as an answer's text range) stays on this object
            else -> owner.putPojoValue(name, value)
        }
    }

    /** The REST form of a value of the entity model. */
    @Suppress("UNCHECKED_CAST")
    fun toRest(value: Any?, type: KType?): Any? {
        val cls = classOf(type)
        return when (value) {
            null -> null
            is XdEntity -> if (isEntityClass(cls)) XodusDatabase.wrapAs<DatabaseEntity>((cls as KClass<out DatabaseEntity>).java, value.entity) else value
            is XdQuery<*> -> {
                // A query value needs a non-null type; its elements are converted with the first
                // type argument.
                val element = elementClass(type!!)
                val list = value.asSequence().map { toRest(it, type.arguments.first().type) }.toMutableList()
                // Entity elements and non-Set types stay a mutable list; only a Set of plain
                // values is deduplicated, e.g. a query yielding "a","a" read as Set<String> gives
                // one element.
                if (isEntityClass(element) || cls == null || !cls.isSubclassOf(Set::class)) list else list.toMutableSet()
            }
            is Entity -> if (isEntityClass(cls)) XodusDatabase.wrapAs<DatabaseEntity>((cls as KClass<out DatabaseEntity>).java, value) else value
            is DateTime -> if (cls == Long::class) value.millis else value
            else -> convert(value, cls)
        }
    }

    /** The entity model's form of a REST value. */
    fun toXd(value: Any?, xdType: KType?): Any? {
        val cls = classOf(xdType)
        return when (value) {
            null -> null
            is DatabaseEntity -> value.find().xdEntity
            is Long -> if (cls == DateTime::class) DateTime(value) else convert(value, cls)
            else -> convert(value, cls)
        }
    }

    /**
     * Only numbers are converted to the target class, e.g. a Long 5 read as Int gives Int 5. Any
     * other value, or an unlisted class such as BigDecimal, passes unchanged.
     */
    private fun convert(value: Any?, cls: KClass<*>?): Any? = when {
        value !is Number -> value
        cls == Int::class -> value.toInt()
        cls == Long::class -> value.toLong()
        cls == Double::class -> value.toDouble()
        cls == Float::class -> value.toFloat()
        cls == Short::class -> value.toShort()
        else -> value
    }
}
