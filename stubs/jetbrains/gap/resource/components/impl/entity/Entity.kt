// Stand-in for the outside REST resource framework jetbrains.gap (root and child entity sequences).
package jetbrains.gap.resource.components.impl.entity

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityCreator
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.RootEntitySequenceResource
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

typealias RootEntitySequenceResource<T> = jetbrains.gap.resource.components.RootEntitySequenceResource<T>

/** One element of a root sequence: GET, POST updates it, DELETE removes it through the sequence. */
open class RootSequenceElementResource<T : Any>(val element: T, val resource: RootEntitySequenceResource<T>) :
    EntityGetter<T>, EntityUpdater<T>, EntityRemover<T> {
    // a body is bound to the stored element's own class (the sequence's may be abstract), or to the subclass its $type names
    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out T> get() = element::class as KClass<out T>
    override fun doGet(): T? = element
    override fun doDelete(): T? {
        resource.doDelete(element)
        return null
    }
}

/** The collection property of a parent as a sequence: GET, POST adds a new child, elements by id. */
open class ChildEntitySequenceResource<P, C : Any>(
    private val owner: P,
    private val ownerProperty: KMutableProperty1<P, out Collection<C>?>?,
    val meta: MetaData<P, out Collection<C>?>?
) : SequenceGetter<C>, EntityCreator<C> {
    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out C>
        get() = (ownerProperty?.returnType?.arguments?.firstOrNull()?.type?.classifier ?: Entity::class) as KClass<out C>

    override fun getAll(): Sequence<C> = (ownerProperty?.get(owner) ?: emptyList()).asSequence().filter { meta?.filter?.invoke(owner, it) ?: true }

    @Suppress("UNCHECKED_CAST")
    override fun doCreate(entity: C): C {
        (ownerProperty?.get(owner) as? MutableCollection<C>)?.add(entity) ?: throw javax.ws.rs.NotAllowedException("GET")
        return entity
    }

    @Suppress("UNCHECKED_CAST")
    open fun doDelete(entity: C) {
        (ownerProperty?.get(owner) as? MutableCollection<C>)?.remove(entity) ?: throw javax.ws.rs.NotAllowedException("GET")
    }

    override fun getElementResource(element: C): Any = ChildEntitySequenceElementResource(element, this, meta)
}

/** One element of a child sequence. */
open class ChildEntitySequenceElementResource<P, C : Any>(
    val element: C,
    val sequence: ChildEntitySequenceResource<P, C>,
    val meta: MetaData<P, out Collection<C>?>?
) : EntityGetter<C>, EntityUpdater<C>, EntityRemover<C> {
    override val baseType: KClass<out C> get() = sequence.baseType
    override fun doGet(): C? = element
    override fun doDelete(): C? {
        sequence.doDelete(element)
        return null
    }
}
