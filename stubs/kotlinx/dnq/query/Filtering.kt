// Stand-in for the kotlinx.dnq ORM query DSL (outside code): link queries and the filter { } search conditions.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyNotNull
import jetbrains.exodus.query.PropertyRange
import jetbrains.exodus.query.PropertyStartsWith
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.UnaryNot
import jetbrains.exodus.query.metadata.ModelMetaData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.XdLink
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.linkDelegateOf
import org.joda.time.DateTime
import java.io.File
import java.io.InputStream
import kotlin.reflect.KProperty1

/** The targets of one link of one entity; changing it keeps the opposite end in step. */
class XdMutableQuery<T : XdEntity>(val owner: XdEntity, val link: XdLink<*, T>, val linkName: String) : XdQuery<T> {
    override val entityType: XdEntityType<T> get() = link.targetType
    override val entityIterable: Iterable<Entity>
        get() = if (owner.entity is SearchingEntity) EntityIterableBase.EMPTY else owner.entity.getLinks(linkName)

    fun add(entity: T) = link.addTarget(owner.entity, linkName, entity.entity)

    fun remove(entity: T) = link.removeTarget(owner.entity, linkName, entity.entity)

    fun clear() = link.clearTargets(owner.entity, linkName)

    fun removeAll(entities: Iterable<T>) = entities.toList().forEach { remove(it) }

    fun removeAll(entities: Sequence<T>) = entities.toList().forEach { remove(it) }

    fun removeAll(entities: XdQuery<T>) = removeAll(entities.toList())

    operator fun plusAssign(entity: T) = add(entity)

    operator fun minusAssign(entity: T) = remove(entity)
}

fun <T : XdEntity> XdMutableQuery<T>.addAll(entities: Iterable<T>) = entities.toList().forEach { add(it) }

fun <T : XdEntity> XdMutableQuery<T>.addAll(entities: Sequence<T>) = entities.toList().forEach { add(it) }

fun <T : XdEntity> XdMutableQuery<T>.addAll(entities: XdQuery<T>) = addAll(entities.toList())

/** A stand-in entity that the filter { } clause reads: it records which property is read. */
class SearchingEntity(private val typeName: String, val path: List<Pair<String, String>>) : Entity {
    fun follow(linkName: String, targetType: String) = SearchingEntity(targetType, path + (linkName to targetType))

    // Every Entity method here throws except getType, getId, toIdString and compareTo, unlike a
    // stored Xodus entity, which reads and writes its properties, blobs and links. getId gives the
    // same EMPTY_ID for every searching entity, where a stored entity has its own id.
    private fun unsupported(): Nothing = throw UnsupportedOperationException("Only properties can be read in a search clause")

    override fun getType() = typeName
    override fun getId(): EntityId = PersistentEntityId.EMPTY_ID
    override fun toIdString() = "search:$typeName"
    override fun compareTo(other: Entity) = toIdString().compareTo(other.toIdString())
    override fun getStore(): EntityStore = unsupported()
    override fun delete(): Boolean = unsupported()
    override fun getRawProperty(propertyName: String) = unsupported()
    override fun getProperty(propertyName: String): Comparable<Nothing>? = unsupported()
    override fun setProperty(propertyName: String, value: Comparable<Nothing>): Boolean = unsupported()
    override fun deleteProperty(propertyName: String): Boolean = unsupported()
    override fun getPropertyNames(): List<String> = unsupported()
    override fun getBlob(blobName: String): InputStream? = unsupported()
    override fun getBlobSize(blobName: String): Long = unsupported()
    override fun getBlobString(blobName: String): String? = unsupported()
    override fun setBlob(blobName: String, blob: InputStream) = unsupported()
    override fun setBlob(blobName: String, file: File) = unsupported()
    override fun setBlobString(blobName: String, blobString: String): Boolean = unsupported()
    override fun deleteBlob(blobName: String): Boolean = unsupported()
    override fun getBlobNames(): List<String> = unsupported()
    override fun addLink(linkName: String, target: Entity): Boolean = unsupported()
    override fun addLink(linkName: String, targetId: EntityId): Boolean = unsupported()
    override fun getLink(linkName: String): Entity? = unsupported()
    override fun setLink(linkName: String, target: Entity?): Boolean = unsupported()
    override fun setLink(linkName: String, targetId: EntityId): Boolean = unsupported()
    override fun getLinks(linkName: String): EntityIterable = unsupported()
    override fun getLinks(linkNames: Collection<String>): EntityIterable = unsupported()
    override fun deleteLink(linkName: String, target: Entity): Boolean = unsupported()
    override fun deleteLink(linkName: String, targetId: EntityId): Boolean = unsupported()
    override fun deleteLinks(linkName: String) = unsupported()
    override fun getLinkNames(): List<String> = unsupported()
}

/** Matches entities whose string property (or blob string, read one by one) contains a value, ignoring case. */
class PropertyContains(private val name: String, private val value: String) : NodeBase() {
    // Xodus' findContaining fails on a property that the type has never held as a value, as blob strings are held.
    override fun instantiate(entityType: String, queryEngine: QueryEngine, metaData: ModelMetaData): Iterable<Entity> =
        queryEngine.persistentStore.andCheckCurrentTransaction.let { txn ->
            if (!txn.findWithProp(entityType, name).isEmpty) txn.findContaining(entityType, name, value, true)
            else txn.findWithBlob(entityType, name).filter { it.getBlobString(name)?.contains(value, true) == true }
        }

    override fun getClone(): NodeBase = PropertyContains(name, value)
    override fun getSimpleName() = "pc"
    override fun getHandle(sb: StringBuilder): StringBuilder = super.getHandle(sb).append('(').append(name).append(' ').append(value).append(')')
    override fun equals(other: Any?) = other is PropertyContains && other.name == name && other.value == value
    override fun hashCode() = name.hashCode() * 31 + value.hashCode()
}

private fun stored(value: Any?): Comparable<*>? = when (value) {
    null -> null
    is DateTime -> value.millis
    is XdEntity -> throw IllegalArgumentException("Entity values are compared by link")
    else -> value as Comparable<*>
}

private fun maxOf(value: Comparable<*>): Comparable<*> = when (value) {
    is Long -> Long.MAX_VALUE
    is Int -> Int.MAX_VALUE
    is String -> "\uFFFF"
    is Boolean -> true
    else -> throw IllegalArgumentException("Cannot compare ${value.javaClass}")
}

private fun minOf(value: Comparable<*>): Comparable<*> = when (value) {
    is Long -> Long.MIN_VALUE
    is Int -> Int.MIN_VALUE
    is String -> ""
    is Boolean -> false
    else -> throw IllegalArgumentException("Cannot compare ${value.javaClass}")
}

private fun next(value: Comparable<*>, step: Int): Comparable<*> = when (value) {
    is Long -> value + step
    is Int -> value + step
    else -> throw IllegalArgumentException("Cannot compare ${value.javaClass}")
}

/** Search conditions on properties given by reference, e.g. `XdUser::login eq "root"`. */
private fun KProperty1<*, *>.node(build: (String) -> NodeBase, linkBuild: ((String) -> NodeBase)? = null): NodeBase {
    val name = getDBName()
    val isLink = kotlinx.dnq.XdModel.hierarchy.values.any { linkDelegateOf(it.entityType, this) != null }
    return if (isLink && linkBuild != null) linkBuild(name) else build(name)
}

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.eq(value: T?): XdSearchingNode =
    node({ PropertyEqual(it, stored(value)) })

@JvmName("eqLink")
infix fun <R, T : XdEntity> KProperty1<R, T?>.eq(value: T?): XdSearchingNode =
    node({ LinkEqual(it, value?.entity) }, { LinkEqual(it, value?.entity) })

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.ne(value: T?): XdSearchingNode =
    if (value == null) node({ PropertyNotNull(it) }) else UnaryNot(eq(value))

@JvmName("neLink")
infix fun <R, T : XdEntity> KProperty1<R, T?>.ne(value: T?): XdSearchingNode =
    if (value == null) node({ LinkNotNull(it) }) else UnaryNot(eq(value))

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.gt(value: T): XdSearchingNode =
    stored(value)!!.let { v -> node({ PropertyRange(it, next(v, 1), maxOf(v)) }) }

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.ge(value: T): XdSearchingNode =
    stored(value)!!.let { v -> node({ PropertyRange(it, v, maxOf(v)) }) }

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.lt(value: T): XdSearchingNode =
    stored(value)!!.let { v -> node({ PropertyRange(it, minOf(v), next(v, -1)) }) }

infix fun <R, T : Comparable<*>> KProperty1<R, T?>.le(value: T): XdSearchingNode =
    stored(value)!!.let { v -> node({ PropertyRange(it, minOf(v), v) }) }

infix fun <R> KProperty1<R, String?>.startsWith(value: String?): XdSearchingNode =
    node({ PropertyStartsWith(it, value ?: "") })

infix fun <R> KProperty1<R, String?>.contains(value: String): XdSearchingNode =
    node({ PropertyContains(it, value) })

@JvmName("containsLink")
infix fun <R, T : XdEntity> KProperty1<R, XdQuery<T>>.contains(value: T?): XdSearchingNode =
    node({ LinkEqual(it, value?.entity) })

@JvmName("eqOf")
fun <R, T : Comparable<*>> eq(property: KProperty1<R, T?>, value: T?): XdSearchingNode = property eq value

@JvmName("eqLinkOf")
fun <R, T : XdEntity> eq(property: KProperty1<R, T?>, value: T?): XdSearchingNode = property eq value

@JvmName("neOf")
fun <R, T : Comparable<*>> ne(property: KProperty1<R, T?>, value: T?): XdSearchingNode = property ne value

@JvmName("neLinkOf")
fun <R, T : XdEntity> ne(property: KProperty1<R, T?>, value: T?): XdSearchingNode = property ne value

/** Entities whose property stored under this name equals [value]. */
@JvmName("eqDbName")
infix fun String.eq(value: Comparable<*>?): XdSearchingNode = PropertyEqual(this, stored(value))

/** Entities whose property stored under [dbPropertyName] equals [value]. */
@JvmName("eqDbNameOf")
fun eq(dbPropertyName: String, value: Comparable<*>?): XdSearchingNode = dbPropertyName eq value

@JvmName("isNotEmptyLink")
fun <R, T : XdEntity> KProperty1<R, XdQuery<T>>.isNotEmpty(): XdSearchingNode = node({ LinkNotNull(it) })

@JvmName("isEmptyLink")
fun <R, T : XdEntity> KProperty1<R, XdQuery<T>>.isEmpty(): XdSearchingNode = node({ UnaryNot(LinkNotNull(it)) })

@Suppress("UNUSED_PARAMETER")
fun <R : Any, T : XdEntity> KProperty1<R, XdQuery<T>>.contains(entityClass: kotlin.reflect.KClass<R>, value: T?): XdSearchingNode =
    this contains value

/** The receiver of filter { } clauses: conditions on what the clause reads from the searched entity. */
object FilteringContext {
    private class Access(val entity: SearchingEntity, val name: String, val link: XdLink<*, *>?, val valueClass: Class<*>?)

    private val lastAccess = ThreadLocal<Access?>()

    fun record(entity: SearchingEntity, name: String, link: XdLink<*, *>?, valueClass: Class<*>?) {
        lastAccess.set(Access(entity, name, link, valueClass))
    }

    fun <T : XdEntity> build(entityType: XdEntityType<T>, clause: FilteringContext.(T) -> XdSearchingNode): NodeBase {
        val search = SearchingEntity(entityType.entityType, emptyList())
        @Suppress("UNCHECKED_CAST")
        val root = ((XdModel[entityType.entityType] ?: XdModel.registerNode(entityType)).searchInstance(search) ?: entityType.wrap(search)) as T
        lastAccess.remove()
        try {
            return clause(this, root)
        } finally {
            lastAccess.remove()
        }
    }

    private fun take(): Access = lastAccess.get()?.also { lastAccess.remove() }
        ?: throw IllegalStateException("A search condition must compare a property of the searched entity")

    private fun Access.wrap(inner: NodeBase): NodeBase =
        entity.path.foldRight(inner) { (link, type), node -> LinksEqualDecorator(link, node, type) }

    infix fun XdSearchingNode.and(that: XdSearchingNode): XdSearchingNode = jetbrains.exodus.query.And(this, that)

    infix fun XdSearchingNode.or(that: XdSearchingNode): XdSearchingNode = jetbrains.exodus.query.Or(this, that)

    fun not(node: XdSearchingNode): XdSearchingNode = UnaryNot(node)

    infix fun <T : Comparable<*>> T?.eq(value: T?): XdSearchingNode = take().let { it.wrap(PropertyEqual(it.name, stored(value))) }

    @JvmName("eqEntity")
    infix fun <T : XdEntity> T?.eq(value: T?): XdSearchingNode = take().let { it.wrap(LinkEqual(it.name, value?.entity)) }

    infix fun <T : Comparable<*>> T?.ne(value: T?): XdSearchingNode = take().let {
        it.wrap(if (value == null) PropertyNotNull(it.name) else UnaryNot(PropertyEqual(it.name, stored(value))))
    }

    @JvmName("neEntity")
    infix fun <T : XdEntity> T?.ne(value: T?): XdSearchingNode = take().let {
        it.wrap(if (value == null) LinkNotNull(it.name) else UnaryNot(LinkEqual(it.name, value.entity)))
    }

    infix fun <T : Comparable<*>> T?.gt(value: T): XdSearchingNode = take().let { a ->
        val v = stored(value)!!
        a.wrap(PropertyRange(a.name, next(v, 1), maxOf(v)))
    }

    infix fun <T : Comparable<*>> T?.ge(value: T): XdSearchingNode = take().let { a ->
        val v = stored(value)!!
        a.wrap(PropertyRange(a.name, v, maxOf(v)))
    }

    infix fun <T : Comparable<*>> T?.lt(value: T): XdSearchingNode = take().let { a ->
        val v = stored(value)!!
        a.wrap(PropertyRange(a.name, minOf(v), next(v, -1)))
    }

    infix fun <T : Comparable<*>> T?.le(value: T): XdSearchingNode = take().let { a ->
        val v = stored(value)!!
        a.wrap(PropertyRange(a.name, minOf(v), v))
    }

    infix fun String?.startsWith(value: String?): XdSearchingNode = take().let { it.wrap(PropertyStartsWith(it.name, value ?: "")) }

    infix fun String?.contains(value: String): XdSearchingNode = take().let { it.wrap(PropertyContains(it.name, value)) }

    infix fun <T : XdEntity> XdQuery<T>.contains(value: T?): XdSearchingNode {
        val query = this as? XdMutableQuery<T> ?: throw IllegalArgumentException("Only links of the searched entity can be searched")
        val owner = query.owner.entity as SearchingEntity
        val access = Access(owner, query.linkName, query.link, null)
        return access.wrap(if (value == null) UnaryNot(LinkNotNull(query.linkName)) else LinkEqual(query.linkName, value.entity))
    }

    val XdQuery<*>.isNotEmpty: XdSearchingNode
        @JvmName("isNotEmptyNode") get() = (this as XdMutableQuery<*>).let {
            Access(it.owner.entity as SearchingEntity, it.linkName, it.link, null).wrap(LinkNotNull(it.linkName))
        }

    val XdQuery<*>.isEmpty: XdSearchingNode
        @JvmName("isEmptyNode") get() = (this as XdMutableQuery<*>).let {
            Access(it.owner.entity as SearchingEntity, it.linkName, it.link, null).wrap(UnaryNot(LinkNotNull(it.linkName)))
        }

    @JvmName("isNotEmptyOf")
    fun <T : XdEntity> isNotEmpty(query: XdQuery<T>): XdSearchingNode = query.isNotEmpty()

    @JvmName("isEmptyOf")
    fun <T : XdEntity> isEmpty(query: XdQuery<T>): XdSearchingNode = query.isEmpty()

    fun <T : XdEntity> XdQuery<T>.isNotEmpty(): XdSearchingNode {
        val query = this as XdMutableQuery<T>
        return Access(query.owner.entity as SearchingEntity, query.linkName, query.link, null).wrap(LinkNotNull(query.linkName))
    }

    fun <T : XdEntity> XdQuery<T>.isEmpty(): XdSearchingNode {
        val query = this as XdMutableQuery<T>
        return Access(query.owner.entity as SearchingEntity, query.linkName, query.link, null).wrap(UnaryNot(LinkNotNull(query.linkName)))
    }

    infix fun <T : Comparable<*>> T?.isIn(values: Iterable<T?>): XdSearchingNode = take().let { a ->
        values.map { PropertyEqual(a.name, stored(it)) as NodeBase }.reduceOrNull { l, r -> jetbrains.exodus.query.Or(l, r) }
            ?.let { a.wrap(it) } ?: None
    }
}
