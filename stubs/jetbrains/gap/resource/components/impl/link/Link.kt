// Stand-in for the outside REST resource framework jetbrains.gap (links to existing entities).
package jetbrains.gap.resource.components.impl.link

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/** A collection of links: POST links an existing entity, DELETE of an element unlinks it. */
open class ChildLinkSequenceResource<P, C : Any>(
    private val linkOwner: P,
    private val linkProperty: KMutableProperty1<P, out Collection<C>?>?,
    meta: MetaData<P, out Collection<C>?>?
) : ChildEntitySequenceResource<P, C>(linkOwner, linkProperty, meta), SequenceReplacer<C> {
    /** The stored entity that a posted value names; null when there is none. */
    open fun doFind(value: C): C? = value

    override fun doCreate(entity: C): C = super.doCreate(doFind(entity) ?: throw javax.ws.rs.NotFoundException())

    /** PUT links exactly the entities the body names. */
    @Suppress("UNCHECKED_CAST")
    override fun doSet(newValue: List<C>): Sequence<C> {
        val found = newValue.map { doFind(it) ?: throw javax.ws.rs.NotFoundException() }
        (linkProperty?.get(linkOwner) as? MutableCollection<C> ?: throw javax.ws.rs.NotAllowedException("GET")).run { clear(); addAll(found) }
        return found.asSequence()
    }

    override fun getElementResource(element: C): Any = ChildLinkSequenceElementResource(element, this, meta)
}

open class ChildLinkSequenceElementResource<P, C : Any>(
    element: C,
    sequence: ChildLinkSequenceResource<P, C>,
    meta: MetaData<P, out Collection<C>?>?
) : ChildEntitySequenceElementResource<P, C>(element, sequence, meta) {
    /** Checked on top of the element's own update check before a POST changes it. */
    open fun assertReplaceAccess() {}

    override fun assertUpdateAccess() {
        super.assertUpdateAccess()
        assertReplaceAccess()
    }
}

/** A single link: GET the linked entity, POST links another one. */
@JvmDefaultWithoutCompatibility
open class ChildLink(val parent: Entity, val property: KMutableProperty1<*, *>, val meta: MetaData<*, *>?) :
    EntityGetter<Entity>, EntityUpdater<Entity> {
    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out Entity>
        get() = (property.returnType.classifier as? KClass<out Entity>) ?: Entity::class

    /** The stored entity that a posted value names. */
    open fun doFind(value: Entity): Entity? = value

    @Suppress("UNCHECKED_CAST")
    override fun doGet(): Entity? = (property as KMutableProperty1<Any, Any?>).get(parent) as Entity?

    @Suppress("UNCHECKED_CAST")
    override fun doSet(value: Entity?): Entity? {
        val target = value?.let { doFind(it) }
        (property as KMutableProperty1<Any, Any?>).set(parent, target)
        return target
    }

    override fun assertUpdateAccess() = parent.assertUpdateAccess()
}
