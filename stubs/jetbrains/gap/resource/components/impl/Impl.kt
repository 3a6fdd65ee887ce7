// Stand-in for the outside REST resource framework jetbrains.gap (sub-resource lookup through property delegates).
package jetbrains.gap.resource.components.impl

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.delegate.IterableValueWithSubResources
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.delegateOf
import jetbrains.gap.resource.metadata.BaseReadOnlyDelegate
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.ReadOnly
import jetbrains.gap.resource.metadata.SourceDelegate
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

/** Sub-resources named by the entity's properties: the delegate's resource factory serves them, else a default. */
@JvmDefaultWithoutCompatibility
interface DelegateBasedSubResourceGetter<T : Any> : ReadEntityComponent<T> {
    @Path("{path}")
    fun getSubResource(@PathParam("path") path: String): Any = doGetSubResource(path)

    fun doGetSubResource(path: String): Any = subResourceOf(doGet() as? Entity ?: throw NotFoundException(), path)
}

/** The sub-resource for property [path] of [entity]. */
@Suppress("UNCHECKED_CAST")
fun subResourceOf(entity: Entity, path: String): Any {
    if (!entity.isAccessible()) throw NotFoundException()
    val property = entity::class.memberProperties.firstOrNull { it.name == path } as KProperty1<Any, Any?>?
        ?: throw NotFoundException("No sub-resource $path")
    val delegate = delegateOf(entity, property)
    val filter: ((Any?, Any?) -> Boolean)? = when (delegate) {
        is PropertyDelegate<*, *> -> delegate.meta.filter as ((Any?, Any?) -> Boolean)?
        is LinkDelegate<*, *> -> delegate.meta.filter as ((Any?, Any?) -> Boolean)?
        is BaseReadOnlyDelegate<*, *> -> delegate.filterFn as ((Any?, Any?) -> Boolean)?
        else -> null
    }
    val factory: Any? = when (delegate) {
        is SourceDelegate<*, *> -> delegate.meta.resourceFactory ?: delegate.innerFactory()
        is PropertyDelegate<*, *> -> delegate.meta.resourceFactory
        is LinkDelegate<*, *> -> delegate.meta.resourceFactory
        is BaseReadOnlyDelegate<*, *> -> delegate.resourceFactory
        else -> null
    }
    // a collection's filter is asked about its elements (by the sequence resource), another value's about the value
    if (filter != null && property.get(entity).let { it !is Iterable<*> && !filter(entity, it) }) throw NotFoundException()
    return when (factory) {
        is ResourceFactory<*, *> -> {
            val meta = (delegate as? PropertyDelegate<*, *>)?.meta ?: (delegate as? LinkDelegate<*, *>)?.meta ?: PropertyMetaData<Any, Any?>()
            (factory as ResourceFactory<Any, Any?>).getSubResourceForEntity(entity, property as KMutableProperty1<Any, Any?>, meta as MetaData<Any, Any?>)
        }
        is ReadOnlyResourceFactory<*, *> ->
            (factory as ReadOnlyResourceFactory<Any, Any?>).getSubResourceForEntity(entity, property, filter) ?: throw NotFoundException()
        else -> when (val value = property.get(entity)) {
            null -> throw NotFoundException()
            is Entity -> if (delegate is ReadOnly && delegate !is jetbrains.gap.resource.metadata.EditableDelegate<*, *>)
                ReadOnlyEntityWithSubResources(value) else SingleValueWithSubResources(value)
            is Iterable<*> -> IterableValueWithSubResources(entity, property as KProperty1<Any, Iterable<Any?>>, filter)
            else -> ValueResource(value)
        }
    }
}

/** GET of a plain value. */
class ValueResource(val value: Any) {
    @javax.ws.rs.GET
    @javax.ws.rs.Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    fun get(): Any = value
}

/** A root resource of one entity: GET, POST updates. */
@JvmDefaultWithoutCompatibility
interface SingletonRootEntityResource<T : Any> : EntityGetter<T>, EntityUpdater<T>

/** An entity that can only be read. */
open class ReadOnlyEntity<T : Any>(val element: T) : EntityGetter<T> {
    @Suppress("UNCHECKED_CAST")
    override val baseType: kotlin.reflect.KClass<out T> get() = (element as Any)::class as kotlin.reflect.KClass<out T>
    override fun doGet(): T? = element
}
