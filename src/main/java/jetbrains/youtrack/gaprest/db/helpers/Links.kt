package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.XdLink
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * A link property: the stored entity's link (the `xdEntity` property) of the property's name, served as the REST
 * class of the property's type; a written value is first found in the store.
 */
open class XdLinkDelegate<R, V>(meta: LinkMetaData<R, V> = LinkMetaData()) : LinkDelegate<R, V>(meta) {
    override fun cloneWith(meta: LinkMetaData<R, V>): LinkDelegate<R, V> = XdLinkDelegate(meta)
}

/** A link to many entities, served as a live collection; it may be set from any collection. */
open class XdLinksDelegate<R, V>(meta: LinkMetaData<R, MutableCollection<V>> = LinkMetaData()) : LinkDelegate<R, MutableCollection<V>>(meta) {
    override fun cloneWith(meta: LinkMetaData<R, MutableCollection<V>>): LinkDelegate<R, MutableCollection<V>> = XdLinksDelegate(meta)

    // the copies stay links to many, so they may still be set from any collection
    @Suppress("UNCHECKED_CAST")
    override fun filter(f: (Nothing, Any?) -> Boolean): XdLinksDelegate<R, V> = super.filter(f) as XdLinksDelegate<R, V>

    @Suppress("UNCHECKED_CAST")
    override fun resource(f: jetbrains.gap.resource.components.ResourceFactory<out Any?, in MutableCollection<V>>): XdLinksDelegate<R, V> =
        super.resource(f) as XdLinksDelegate<R, V>

    @JvmName("setCollectionValue")
    operator fun setValue(thisRef: R, property: KProperty<*>, value: Collection<V>) {
        @Suppress("UNCHECKED_CAST")
        setValue(thisRef, property, (value as? MutableCollection<V>) ?: value.toMutableList())
    }
}

@Suppress("UNCHECKED_CAST")
private fun <R, V> linkMeta(factory: Any?): LinkMetaData<R, V> = LinkMetaData(null, factory as jetbrains.gap.resource.components.ResourceFactory<R, V>?)

/** A link to one entity of [cls]. */
fun <V : DatabaseEntity> directed(cls: Class<V>): XdLinkDelegate<Any?, V?> = XdLinkDelegate(linkMeta(ChildLinkResourceFactory<Any?, V?>()))

fun <V : DatabaseEntity> directed(cls: KClass<V>): XdLinkDelegate<Any?, V?> = directed(cls.java)

inline fun <reified V : DatabaseEntity> directed(): XdLinkDelegate<Any?, V?> = directed(V::class.java)

/** The same for a declaring class [R] named by the caller. */
inline fun <R, reified V : DatabaseEntity> directed(vararg none: Unit): XdLinkDelegate<R, V?> = XdLinkDelegate(LinkMetaData(null, ChildLinkResourceFactory<R, V?>()))

/** A link to one value of an enumeration of the store. */
fun <V : EnumXdEntity> directed_enum(cls: Class<V>): XdLinkDelegate<Any?, V?> = directed(cls)

inline fun <reified V : EnumXdEntity> directed_enum(): XdLinkDelegate<Any?, V?> = directed(V::class.java)

/** A link to many entities of [cls]. */
fun <V : DatabaseEntity> directed_many(cls: Class<V>): XdLinksDelegate<Any?, V> = XdLinksDelegate(linkMeta(ChildLinkSequenceResourceFactory<Any?, V>()))

/** A link to many entities that link back by [opposite]. */
fun <V : DatabaseEntity> bidir_many(cls: Class<V>, opposite: KProperty1<*, *>): XdLinksDelegate<Any?, V> = directed_many(cls)

/** The children of an aggregation; [parent] is the child's link back. */
fun <V : DatabaseEntity> child_many(cls: Class<V>, parent: KProperty1<*, *>): XdLinksDelegate<Any?, V> =
    XdChildrenDelegate(linkMeta(ChildEntitySequenceResourceFactory<Any?, V>(cls)))

/** The children of an aggregation as a live collection: a child removed from it is deleted. */
open class XdChildrenDelegate<R, V>(meta: LinkMetaData<R, MutableCollection<V>> = LinkMetaData()) : XdLinksDelegate<R, V>(meta) {
    override fun cloneWith(meta: LinkMetaData<R, MutableCollection<V>>): LinkDelegate<R, MutableCollection<V>> = XdChildrenDelegate(meta)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): MutableCollection<V> {
        val value = super.getValue(thisRef, property)
        val links = value as? LinkDatabaseEntities<DatabaseEntity, DatabaseEntity> ?: return value
        return object : LinkDatabaseEntities<DatabaseEntity, DatabaseEntity>(links.source, links.name, links.entityType) {
            override fun remove(element: DatabaseEntity): Boolean = super.remove(element).also { if (it) element.find().delete() }
        } as MutableCollection<V>
    }
}

/** The parent of an aggregation whose children are [children]. */
fun <P : DatabaseEntity> parent_many(children: KProperty1<P, *>): XdLinkDelegate<Any?, P?> = XdLinkDelegate(linkMeta(ChildLinkResourceFactory<Any?, P?>()))

fun <P : DatabaseEntity> parent_many_wrapper(cls: Class<P>, children: KProperty1<*, *>): XdLinkDelegate<Any?, P?> =
    XdLinkDelegate(linkMeta(ChildLinkResourceFactory<Any?, P?>()))

/** The entity that links to this one through [xdProperty] (a property of the entity model), under that name. */
fun <V : DatabaseEntity> bidir_from_many(xdProperty: KProperty1<*, *>): XdLinkDelegate<Any?, V?> =
    XdLinkDelegate(LinkMetaData(xdProperty.name, null))

/** A many-to-many link served by the collection [factory] makes of (source, link name, opposite link name, class). */
class BidirCollectionDelegate<R, V>(
    val cls: Class<V>,
    val oppositeName: String,
    val factory: (R, String, String, Class<V>) -> MutableCollection<V>,
    meta: LinkMetaData<R, MutableCollection<V>> = LinkMetaData()
) : XdLinksDelegate<R, V>(meta) {
    override fun cloneWith(meta: LinkMetaData<R, MutableCollection<V>>): LinkDelegate<R, MutableCollection<V>> =
        BidirCollectionDelegate(cls, oppositeName, factory, meta)

    override fun getValue(thisRef: R, property: KProperty<*>): MutableCollection<V> {
        val entity = thisRef as DatabaseEntity
        @Suppress("UNCHECKED_CAST")
        if (!entity.isBound) return super.getValue(thisRef, property)
        return factory(thisRef, name(property), oppositeName, cls)
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: MutableCollection<V>) {
        if (!(thisRef as DatabaseEntity).isBound) return super.setValue(thisRef, property, value)
        val current = getValue(thisRef, property)
        // each posted entity is the stored one it names (an unknown one answers 404), before anything changes
        @Suppress("UNCHECKED_CAST")
        val items = value.map { (it as? DatabaseEntity)?.find() as V? ?: it }
        current.clear()
        current.addAll(items)
    }
}

fun <R : DatabaseEntity, V : DatabaseEntity> R.bidir_collection(cls: Class<V>, oppositeName: String,
                                                                 factory: (R, String, String, Class<V>) -> MutableCollection<V>): BidirCollectionDelegate<R, V> =
    BidirCollectionDelegate(cls, oppositeName, factory, linkMeta(ChildLinkSequenceResourceFactory<R, V>()))

/** The entity of [cls] whose link [linkName] (a link to many) holds this one. */
open class BidirFromManyWrapper<R, V : DatabaseEntity>(val cls: Class<V>, val linkName: String, meta: LinkMetaData<R, V?> = LinkMetaData()) :
    LinkDelegate<R, V?>(meta) {

    /** The stored entity that links to [thisRef]. */
    fun getRawValue(property: KProperty<*>, thisRef: R): Entity? {
        val entity = (thisRef as DatabaseEntity).entity
        val type = XodusDatabase.entityTypeOf(cls)?.entityType ?: return null
        val node = XdModel[type]
        val types = if (node == null) listOf(type) else generateSequence(listOf(node)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }
            .flatten().map { it.entityType.entityType }.toList()
        val session = transientEntityStore.session
        return types.firstNotNullOfOrNull { session.findLinks(it, entity, linkName).firstOrNull() }
    }

    override fun getValue(thisRef: R, property: KProperty<*>): V? {
        val entity = thisRef as DatabaseEntity
        @Suppress("UNCHECKED_CAST")
        if (!entity.isBound) return entity.getPojoValue(property.name) as V?
        return getRawValue(property, thisRef)?.let { XodusDatabase.wrapAs(cls, it) }
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: V?) {
        val entity = thisRef as DatabaseEntity
        if (!entity.isBound) return entity.putPojoValue(property.name, value)
        getRawValue(property, thisRef)?.let { change(it, entity.entity, false) }
        value?.find()?.let { change(it.entity, entity.entity, true) }
    }

    private fun change(owner: Entity, target: Entity, add: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val link = XdModel[owner.type]?.links?.get(linkName) as XdLink<XdEntity, XdEntity>?
        when {
            link != null && add -> link.addTarget(owner, linkName, target)
            link != null -> link.removeTarget(owner, linkName, target)
            add -> owner.addLink(linkName, target)
            else -> owner.deleteLink(linkName, target)
        }
    }

    override fun cloneWith(meta: LinkMetaData<R, V?>): LinkDelegate<R, V?> = BidirFromManyWrapper(cls, linkName, meta)
}
