// Stand-in for the outside REST resource framework jetbrains.gap (resources of property values).
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import kotlin.reflect.KProperty1

/** GET of an entity and of its sub-resources. */
open class ReadOnlyEntityWithSubResources<T : Any>(element: T) : ReadOnlyEntity<T>(element), DelegateBasedSubResourceGetter<T>

/** GET, POST update and sub-resources of one entity. */
open class SingleValueWithSubResources<T : Any>(element: T) : ReadOnlyEntityWithSubResources<T>(element), EntityUpdater<T>

fun singleValueWithSubResources(element: Entity): Any = SingleValueWithSubResources(element)

@JvmName("singleValueWithSubResourcesOf")
fun Entity.singleValueWithSubResources(): Any = SingleValueWithSubResources(this)

/** The values of an iterable property as a sequence resource. */
open class IterableValueWithSubResources<P, C>(
    val parent: P,
    val property: KProperty1<P, Iterable<C>?>?,
    filter: ((P, Nothing) -> Boolean)? = null
) : SequenceGetter<C> {
    @Suppress("UNCHECKED_CAST")
    val filter: ((P, Any?) -> Boolean)? = filter as ((P, Any?) -> Boolean)?

    override fun getAll(): Sequence<C> {
        val values = property?.get(parent) ?: emptyList()
        return values.asSequence().filter { filter?.invoke(parent, it) ?: true }
    }

    override fun getElementResource(element: C): Any = ReadOnlyEntityWithSubResources(element as Any)
}

open class ReadOnlySequenceWithSubResources<P, C>(
    parent: P,
    property: KProperty1<P, Iterable<C>?>?,
    filter: ((P, Nothing) -> Boolean)? = null
) : IterableValueWithSubResources<P, C>(parent, property, filter)

class IterableValueResourceFactory<P, C> : ReadOnlyResourceFactory<P, Iterable<C>> {
    override fun getSubResourceForEntity(parent: P, property: KProperty1<P, Iterable<C>>, filter: ((P, Any?) -> Boolean)?): Any? =
        IterableValueWithSubResources(parent, property, filter)
}

class SingleValueResourceFactory<P, V> : ReadOnlyResourceFactory<P, V> {
    override fun getSubResourceForEntity(parent: P, property: KProperty1<P, V>, filter: ((P, Any?) -> Boolean)?): Any? =
        property.get(parent)?.let { SingleValueWithSubResources(it) }
}
