// Stand-in for the outside REST resource framework jetbrains.gap (property metadata and property delegates).
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.ResourceFactory
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** What the framework knows of a property: its stored name, the factory of its sub-resource and its read filter. */
open class MetaData<R, V>(
    val name: String? = null,
    val resourceFactory: ResourceFactory<R, V>? = null,
    val filter: ((R, Any?) -> Boolean)? = null
)

open class PropertyMetaData<R, V>(
    name: String? = null,
    resourceFactory: ResourceFactory<R, V>? = null,
    filter: ((R, Any?) -> Boolean)? = null
) : MetaData<R, V>(name, resourceFactory, filter)

open class LinkMetaData<R, V>(
    name: String? = null,
    resourceFactory: ResourceFactory<R, V>? = null,
    filter: ((R, Any?) -> Boolean)? = null
) : MetaData<R, V>(name, resourceFactory, filter)

/** Marks delegates whose property is never written from a request. */
interface ReadOnly

interface Delegate<R, V> {
    operator fun getValue(thisRef: R, property: KProperty<*>): V
    operator fun setValue(thisRef: R, property: KProperty<*>, value: V)
}

@Suppress("UNCHECKED_CAST")
internal fun <V> pojoOr(thisRef: Any?, property: KProperty<*>, compute: () -> V): V {
    val e = thisRef as? Entity
    return if (e != null && e.hasPojoValue(property.name)) e.getPojoValue(property.name) as V else compute()
}

/** A read-write property; by default its value is the entity's stored value under [name]. */
abstract class PropertyDelegate<R, V>(open val meta: PropertyMetaData<R, V> = PropertyMetaData()) : Delegate<R, V>, Function<V> {
    fun name(property: KProperty<*>): String = meta.name ?: property.name

    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(thisRef: R, property: KProperty<*>): V =
        pojoOr(thisRef, property) { (thisRef as Entity).getPropertyValue(name(property), property) as V }

    override operator fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        (thisRef as Entity).setPropertyValue(name(property), property, value)
    }

    /** A copy with other metadata; subclasses keep their own kind. */
    open fun cloneWith(meta: PropertyMetaData<R, V>): PropertyDelegate<R, V> = ForwardingDelegate(this, meta)

    @Suppress("UNCHECKED_CAST")
    fun filter(f: (Nothing, Any?) -> Boolean): PropertyDelegate<R, V> =
        cloneWith(PropertyMetaData(meta.name, meta.resourceFactory, f as (R, Any?) -> Boolean))

    /** A filter lambda that names no entity type, `{ _, _ -> ... }`: it takes any entity (not one cast to Nothing). */
    @JvmName("filterAny")
    fun filter(f: (Any?, Any?) -> Boolean): PropertyDelegate<R, V> = filter(f as (Nothing, Any?) -> Boolean)

    @Suppress("UNCHECKED_CAST")
    fun resource(f: ResourceFactory<out Any?, in V>): PropertyDelegate<R, V> =
        cloneWith(PropertyMetaData(meta.name, f as ResourceFactory<R, V>, meta.filter))

    /** Stores the value under another name. */
    fun by(name: String): PropertyDelegate<R, V> = cloneWith(PropertyMetaData(name, meta.resourceFactory, meta.filter))
}

internal class PlainDelegate<R, V>(meta: PropertyMetaData<R, V> = PropertyMetaData()) : PropertyDelegate<R, V>(meta) {
    override fun cloneWith(meta: PropertyMetaData<R, V>): PropertyDelegate<R, V> = PlainDelegate(meta)
}

internal class ForwardingDelegate<R, V>(val origin: PropertyDelegate<R, V>, meta: PropertyMetaData<R, V>) : PropertyDelegate<R, V>(meta) {
    override fun getValue(thisRef: R, property: KProperty<*>): V = origin.getValue(thisRef, property)
    override fun setValue(thisRef: R, property: KProperty<*>, value: V) = origin.setValue(thisRef, property, value)
    override fun cloneWith(meta: PropertyMetaData<R, V>): PropertyDelegate<R, V> = ForwardingDelegate(origin, meta)
}

/** A property that links to other entities. */
abstract class LinkDelegate<R, V>(open val meta: LinkMetaData<R, V> = LinkMetaData()) : Delegate<R, V>, Function<V> {
    fun name(property: KProperty<*>): String = meta.name ?: property.name

    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(thisRef: R, property: KProperty<*>): V =
        pojoOr(thisRef, property) { (thisRef as Entity).getPropertyValue(name(property), property) as V }

    override operator fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        (thisRef as Entity).setPropertyValue(name(property), property, value)
    }

    open fun cloneWith(meta: LinkMetaData<R, V>): LinkDelegate<R, V> {
        val origin = this
        return object : LinkDelegate<R, V>(meta) {
            override fun getValue(thisRef: R, property: KProperty<*>): V = origin.getValue(thisRef, property)
            override fun setValue(thisRef: R, property: KProperty<*>, value: V) = origin.setValue(thisRef, property, value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun filter(f: (Nothing, Any?) -> Boolean): LinkDelegate<R, V> =
        cloneWith(LinkMetaData(meta.name, meta.resourceFactory, f as (R, Any?) -> Boolean))

    @JvmName("filterAny")
    fun filter(f: (Any?, Any?) -> Boolean): LinkDelegate<R, V> = filter(f as (Nothing, Any?) -> Boolean)

    @Suppress("UNCHECKED_CAST")
    open fun resource(f: ResourceFactory<out Any?, in V>): LinkDelegate<R, V> =
        cloneWith(LinkMetaData(meta.name, f as ResourceFactory<R, V>, meta.filter))

    fun by(name: String): LinkDelegate<R, V> = cloneWith(LinkMetaData(name, meta.resourceFactory, meta.filter))
}

/** A computed property that a request cannot set. */
abstract class BaseReadOnlyDelegate<R, V>(
    val resourceFactory: ReadOnlyResourceFactory<R, V>? = null,
    val filterFn: ((R, Any?) -> Boolean)? = null
) : ReadOnly, Function<V> {
    abstract operator fun getValue(thisRef: R, property: KProperty<*>): V

    abstract fun createCopy(resource: ReadOnlyResourceFactory<R, V>?, filter: ((R, Any?) -> Boolean)?): BaseReadOnlyDelegate<R, V>

    @Suppress("UNCHECKED_CAST")
    fun filter(f: (Nothing, Any?) -> Boolean): BaseReadOnlyDelegate<R, V> = createCopy(resourceFactory, f as (R, Any?) -> Boolean)

    @JvmName("filterAny")
    fun filter(f: (Any?, Any?) -> Boolean): BaseReadOnlyDelegate<R, V> = filter(f as (Nothing, Any?) -> Boolean)

    @Suppress("UNCHECKED_CAST")
    fun resource(f: ReadOnlyResourceFactory<out Any?, in V>): BaseReadOnlyDelegate<R, V> =
        createCopy(f as ReadOnlyResourceFactory<R, V>, filterFn)
}

internal class ComputedDelegate<R, V>(val compute: () -> V, resource: ReadOnlyResourceFactory<R, V>?, filter: ((R, Any?) -> Boolean)?) :
    BaseReadOnlyDelegate<R, V>(resource, filter) {
    override fun getValue(thisRef: R, property: KProperty<*>): V = pojoOr(thisRef, property, compute)
    override fun createCopy(resource: ReadOnlyResourceFactory<R, V>?, filter: ((R, Any?) -> Boolean)?): BaseReadOnlyDelegate<R, V> =
        ComputedDelegate(compute, resource, filter)
}

/** A sub-entity that is not replaced by an update but updated in place. */
class EditableDelegate<R, V>(val compute: () -> V, resource: ReadOnlyResourceFactory<R, V>? = null, filter: ((R, Any?) -> Boolean)? = null) :
    BaseReadOnlyDelegate<R, V>(resource, filter) {
    override fun getValue(thisRef: R, property: KProperty<*>): V = pojoOr(thisRef, property, compute)
    override fun createCopy(resource: ReadOnlyResourceFactory<R, V>?, filter: ((R, Any?) -> Boolean)?): BaseReadOnlyDelegate<R, V> =
        EditableDelegate(compute, resource, filter)
}

/**
 * A property served by what [source] gives: a [PropertyDelegate]/[LinkDelegate]/[BaseReadOnlyDelegate], a property
 * reference (read on the entity's [Entity.delegateTarget]), a factory `(entity, name, elementClass) -> value`, or
 * null for the plain stored value.
 */
class SourceDelegate<R, V>(val source: () -> Function<*>?, meta: PropertyMetaData<R, V> = PropertyMetaData()) : PropertyDelegate<R, V>(meta) {
    val inner: Function<*>? by lazy(source)

    private fun receiver(thisRef: R, p: KProperty1<*, *>): Any {
        val declaring = (p.parameters.firstOrNull()?.type?.classifier as? kotlin.reflect.KClass<*>)?.java
        return if (declaring == null || declaring.isInstance(thisRef)) thisRef as Any else (thisRef as Entity).delegateTarget()
    }

    private fun elementClass(property: KProperty<*>): Class<*>? =
        (property.returnType.arguments.firstOrNull()?.type?.classifier as? kotlin.reflect.KClass<*>)?.java

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V = pojoOr(thisRef, property) {
        when (val s = inner) {
            null -> (thisRef as Entity).getPropertyValue(name(property), property) as V
            is PropertyDelegate<*, *> -> (s as PropertyDelegate<R, V>).getValue(thisRef, property)
            is LinkDelegate<*, *> -> (s as LinkDelegate<R, V>).getValue(thisRef, property)
            is BaseReadOnlyDelegate<*, *> -> (s as BaseReadOnlyDelegate<R, V>).getValue(thisRef, property)
            is KProperty1<*, *> -> (s as KProperty1<Any, V>).get(receiver(thisRef, s))
            is Function3<*, *, *, *> -> (s as Function3<R, String, Class<*>?, V>).invoke(thisRef, name(property), elementClass(property))
            else -> throw IllegalStateException("Unsupported delegate source ${s.javaClass}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        when (val s = inner) {
            null -> (thisRef as Entity).setPropertyValue(name(property), property, value)
            is PropertyDelegate<*, *> -> (s as PropertyDelegate<R, V>).setValue(thisRef, property, value)
            is LinkDelegate<*, *> -> (s as LinkDelegate<R, V>).setValue(thisRef, property, value)
            is KMutableProperty1<*, *> -> (s as KMutableProperty1<Any, V>).set(receiver(thisRef, s), value)
            is Function3<*, *, *, *> -> {
                val current = (s as Function3<R, String, Class<*>?, Any?>).invoke(thisRef, name(property), elementClass(property))
                if (current is MutableCollection<*> && current !== value) {
                    // the value may be another view of the same stored values: it is read before they change
                    val items = (value as? Collection<Any?>)?.toList()
                    (current as MutableCollection<Any?>).clear()
                    items?.let { current.addAll(it) }
                } else throw UnsupportedOperationException("Property ${property.name} can't be set")
            }
            else -> throw UnsupportedOperationException("Property ${property.name} can't be set")
        }
    }

    override fun cloneWith(meta: PropertyMetaData<R, V>): PropertyDelegate<R, V> = SourceDelegate(source, meta)

    /** The sub-resource factory of this property, its own or that of the delegate it hands on to. */
    fun innerFactory(): Any? = when (val s = inner) {
        is PropertyDelegate<*, *> -> s.meta.resourceFactory
        is LinkDelegate<*, *> -> s.meta.resourceFactory
        is BaseReadOnlyDelegate<*, *> -> s.resourceFactory
        else -> null
    }
}

/** Base of plain REST objects whose properties are delegates. */
open class DelegateProvider<T> : Entity() {
    override val id: String get() = (getPojoValue("id") as? String) ?: ""

    /** Updates from [that]; [onChange] hears of each property whose value changed. */
    open fun updateFrom(that: Entity, checkAccess: Boolean, onChange: (KProperty1<*, *>, Any?) -> Unit) {
        if (checkAccess) assertUpdateAccess()
        @Suppress("UNCHECKED_CAST")
        val before = this::class.members.filterIsInstance<KProperty1<Any, Any?>>()
            .filter { that.provides(it) }.associateWith { runCatching { it.get(this) }.getOrNull() }
        updateProvided(that)
        before.forEach { (p, old) -> val now = runCatching { p.get(this) }.getOrNull(); if (now != old) onChange(p, now) }
    }
}

// ---- delegate builders ----

fun <V> delegate(): PropertyDelegate<Any?, V> = PlainDelegate()
fun <V> delegate(source: () -> Function<V>): PropertyDelegate<Any?, V> = SourceDelegate(source)
fun <V> nullableDelegate(): PropertyDelegate<Any?, V?> = PlainDelegate()
fun <V> nullableDelegate(source: () -> Function<V>?): PropertyDelegate<Any?, V?> = SourceDelegate(source)

fun <V> readOnlyDelegate(factory: ReadOnlyResourceFactory<out Any?, in V>? = null, compute: () -> V): BaseReadOnlyDelegate<Any?, V> =
    @Suppress("UNCHECKED_CAST") ComputedDelegate(compute, factory as ReadOnlyResourceFactory<Any?, V>?, null)

fun <V> editableDelegate(factory: ReadOnlyResourceFactory<out Any?, in V>? = null, compute: () -> V): BaseReadOnlyDelegate<Any?, V> =
    @Suppress("UNCHECKED_CAST") EditableDelegate(compute, factory as ReadOnlyResourceFactory<Any?, V>?, null)

/** Metadata of a plain property, named after the property. */
fun <R, V> simple(): PropertyMetaData<R, V> = PropertyMetaData()

fun string(): PropertyDelegate<Any?, String?> = PlainDelegate()
fun string_required(): PropertyDelegate<Any?, String> = PlainDelegate()
fun text(): PropertyDelegate<Any?, String?> = PlainDelegate()
fun boolean(): PropertyDelegate<Any?, Boolean> = DefaultingDelegate(default = { false })
fun long(): PropertyDelegate<Any?, Long> = DefaultingDelegate(default = { 0L })
fun integer(): PropertyDelegate<Any?, Int> = DefaultingDelegate(default = { 0 })
fun integer(compute: () -> Int): BaseReadOnlyDelegate<Any?, Int> = ComputedDelegate(compute, null, null)
fun boolean_(default: () -> Boolean): PropertyDelegate<Any?, Boolean> = DefaultingDelegate(default)

/** A primitive whose unset stored value reads as [default]. */
internal class DefaultingDelegate<R, V>(val default: () -> V, meta: PropertyMetaData<R, V> = PropertyMetaData()) : PropertyDelegate<R, V>(meta) {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V = pojoOr(thisRef, property) {
        ((thisRef as Entity).getPropertyValue(name(property), property) as V?) ?: default()
    }
    override fun cloneWith(meta: PropertyMetaData<R, V>): PropertyDelegate<R, V> = DefaultingDelegate(default, meta)
}

/** Serves an entity-valued property as a read-only entity with sub-resources. */
class ReadOnlyEntitySubResourceFactory<R, V> : ResourceFactory<R, V> {
    override fun getSubResourceForEntity(parent: R, property: KMutableProperty1<R, V>, meta: MetaData<R, V>): Any =
        jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources(
            property.get(parent) as? Entity ?: throw javax.ws.rs.NotFoundException())
}

/** Serves a collection-valued property (also a link to many) as a read-only sequence. */
class ReadOnlyCollectionSubResourceFactory<R, C> : ReadOnlyResourceFactory<R, Iterable<C>>, ResourceFactory<R, Iterable<C>> {
    override fun getSubResourceForEntity(parent: R, property: KProperty1<R, Iterable<C>>, filter: ((R, Any?) -> Boolean)?): Any? =
        jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources(parent, property, filter)

    override fun getSubResourceForEntity(parent: R, property: KMutableProperty1<R, Iterable<C>>, meta: MetaData<R, Iterable<C>>): Any =
        jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources(parent, property, meta.filter)
}
