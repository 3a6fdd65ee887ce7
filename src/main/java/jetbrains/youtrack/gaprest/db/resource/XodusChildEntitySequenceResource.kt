package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.save
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.XdLink
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** The children of [parent] in [property]: POST stores a new child and adds it, DELETE of an element removes it. */
open class XodusChildEntitySequenceResource<P, C : Any>(
    val parent: P,
    val property: KMutableProperty1<P, out Collection<C>?>?,
    meta: MetaData<P, out Collection<C>?>?,
    val targetType: Class<out C>? = null
) : ChildEntitySequenceResource<P, C>(parent, property, meta) {

    override val baseType: kotlin.reflect.KClass<out C> get() = targetType?.kotlin ?: super.baseType

    @Suppress("UNCHECKED_CAST")
    override fun doCreate(entity: C): C {
        val child = (entity as DatabaseEntity).save() as C
        setParent(child)
        // a collection that holds the child through its link back is not written (a read-only list can't be)
        val children = property?.get(parent) as? MutableCollection<C>
        if (children != null && child !in children) children.add(child)
        return child
    }

    /** Ties a new stored child to [parent]: sets the child's link back whose other end is [property], if it has one. */
    @Suppress("UNCHECKED_CAST")
    open fun setParent(entity: C) {
        val child = (entity as DatabaseEntity).entity
        val owner = (parent as? DatabaseEntity)?.entity ?: return
        XdModel[child.type]?.links?.entries?.firstOrNull { it.value.oppositeDbName == property?.name && !it.value.end.multiple }
            ?.let { (name, link) -> (link as XdLink<XdEntity, XdEntity>).setTarget(child, link.dbName(name), owner) }
    }

    override fun doDelete(entity: C) {
        (entity as DatabaseEntity).assertDeleteAccess()
        entity.delete()
    }

    override fun getElementById(id: String): Any =
        getAll().firstOrNull { (it as? DatabaseEntity)?.id == id }?.takeIf { (it as DatabaseEntity).isAccessible() }
            ?.let { getElementResource(it) } ?: throw elementNotFound(id)
}

/** Finds the stored entity a posted link names. */
interface XodusEntityFinder<P, C : DatabaseEntity> {
    fun find(value: C): C = value.find()
}

/** Serves a collection of children as a [XodusChildEntitySequenceResource]. */
open class ChildEntitySequenceResourceFactory<P, C : Any>(val targetType: Class<out C>) : ResourceFactory<P, Collection<C>> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<C>>, meta: MetaData<P, Collection<C>>): Any =
        XodusChildEntitySequenceResource(parent, property, meta, targetType)
}

/**
 * Serves a collection of links: POST links the stored entity the body names, DELETE unlinks; POST and PUT need the
 * parent's update access to the property.
 */
open class ChildLinkSequenceResourceFactory<P, C : Any> : ResourceFactory<P, Collection<C>> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<C>>, meta: MetaData<P, Collection<C>>): Any =
        object : ChildLinkSequenceResource<P, C>(parent, property, meta) {
            @Suppress("UNCHECKED_CAST")
            override fun doFind(value: C): C? = (value as? DatabaseEntity)?.find() as C? ?: value

            override fun assertUpdateAccess() {
                if ((parent as? jetbrains.gap.resource.Entity)?.canUpdateProperty(property) == false) throw javax.ws.rs.ForbiddenException()
            }

            override fun assertReplaceAccess() = assertUpdateAccess()
        }
}

/** Serves a link to one entity: GET it, POST links the stored entity the body names. */
open class ChildLinkResourceFactory<P, V> : ResourceFactory<P, V> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, V>, meta: MetaData<P, V>): Any =
        object : ChildLink(parent as jetbrains.gap.resource.Entity, property, meta) {
            override fun doFind(value: jetbrains.gap.resource.Entity): jetbrains.gap.resource.Entity? = (value as? DatabaseEntity)?.find() ?: value
        }
}

/** Serves one child entity: GET, POST updates it, and its sub-resources. */
open class ChildEntityResourceFactory<C, P> : ResourceFactory<P, C?> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, C?>, meta: MetaData<P, C?>): Any =
        SingleValueWithSubResources(property.get(parent) ?: throw javax.ws.rs.NotFoundException())
}
