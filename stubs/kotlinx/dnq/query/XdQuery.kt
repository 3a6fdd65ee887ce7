// Stand-in for the kotlinx.dnq ORM query DSL (outside code): typed queries run by the Xodus query engine.
package kotlinx.dnq.query

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Or
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.exodus.query.SortByProperty
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.exodus.query.UnaryNot
import jetbrains.exodus.query.metadata.ModelMetaData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.XdLink
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.linkDelegateOf
import kotlin.reflect.KProperty1

typealias XdSearchingNode = NodeBase

interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>
    val entityIterable: Iterable<Entity>
}

class XdQueryImpl<out T : XdEntity>(override val entityIterable: Iterable<Entity>,
                                    override val entityType: XdEntityType<T>) : XdQuery<T>

/** Matches nothing. */
object None : NodeBase() {
    override fun instantiate(entityType: String, queryEngine: QueryEngine, metaData: ModelMetaData): Iterable<Entity> =
        EntityIterableBase.EMPTY

    override fun getClone(): NodeBase = this
    override fun getSimpleName() = "none"
}

internal val XdEntityType<*>.queryEngine: QueryEngine get() = storeContainer.store.queryEngine

fun <T : XdEntity> queryAll(entityType: XdEntityType<T>): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.queryGetAll(entityType.entityType), entityType)

internal fun <T : XdEntity> XdEntityType<T>.wrapAny(entity: Entity): T {
    val transient = entity as? TransientEntity ?: storeContainer.store.threadSessionOrThrow.newEntity(entity)
    return wrap(transient)
}

fun <T : XdEntity> Iterable<Entity>?.asQuery(entityType: XdEntityType<T>): XdQuery<T> =
    XdQueryImpl(this ?: EntityIterableBase.EMPTY, entityType)

fun <T : XdEntity> XdEntityType<T>.queryEntities(entities: Iterable<Entity>?): XdQuery<T> = entities.asQuery(this)

fun <T : XdEntity> XdEntityType<T>.emptyQuery(): XdQuery<T> = XdQueryImpl(EntityIterableBase.EMPTY, this)

@JvmName("emptyQueryOf")
fun <T : XdEntity> emptyQuery(entityType: XdEntityType<T>): XdQuery<T> = entityType.emptyQuery()

fun <T : XdEntity> XdEntityType<T>.queryOf(vararg elements: T?): XdQuery<T> =
    XdQueryImpl(elements.filterNotNull().map { it.entity }, this)

@JvmName("queryOfType")
fun <T : XdEntity> queryOf(entityType: XdEntityType<T>, vararg elements: T?): XdQuery<T> = entityType.queryOf(*elements)

@JvmName("queryOfType")
fun <T : XdEntity> query(entityType: XdEntityType<T>, node: NodeBase): XdQuery<T> = entityType.query(node)

infix fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = all().query(node)

fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> = all().filter(clause)

fun <T : XdEntity> XdEntityType<T>.sortedBy(property: KProperty1<T, *>, asc: Boolean = true): XdQuery<T> = all().sortedBy(property, asc)

infix fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.query(entityIterable, entityType.entityType, node), entityType)

fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> =
    query(FilteringContext.build(entityType, clause))

fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<T, *>, asc: Boolean = true): XdQuery<T> {
    val link = linkDelegateOf(entityType, property)
    return if (link != null) {
        query(SortByLinkProperty(null, link.targetTypeName, "", property.getDBName(entityType), asc))
    } else {
        query(SortByProperty(null, property.getDBName(entityType), asc))
    }
}

fun <T : XdEntity, S : XdEntity> XdQuery<T>.sortedBy(link: KProperty1<T, S?>, property: KProperty1<S, *>, asc: Boolean = true): XdQuery<T> {
    val target = linkDelegateOf(entityType, link) ?: throw IllegalArgumentException("${link.name} is not a link")
    return query(SortByLinkProperty(null, target.targetTypeName, property.name, link.getDBName(entityType), asc))
}

infix fun <T : XdEntity> XdQuery<T>.union(that: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.union(entityIterable, that.entityIterable), entityType)

infix fun <T : XdEntity> XdQuery<T>.union(that: T?): XdQuery<T> = union(entityType.queryOf(that))

operator fun <T : XdEntity> XdQuery<T>.plus(that: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.concat(entityIterable, that.entityIterable), entityType)

operator fun <T : XdEntity> XdQuery<T>.plus(that: T?): XdQuery<T> = plus(entityType.queryOf(that))

infix fun <T : XdEntity> XdQuery<T>.intersect(that: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.intersect(entityIterable, that.entityIterable), entityType)

infix fun <T : XdEntity> XdQuery<T>.exclude(that: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType.queryEngine.exclude(entityIterable, that.entityIterable), entityType)

infix fun <T : XdEntity> XdQuery<T>.exclude(that: T?): XdQuery<T> = exclude(entityType.queryOf(that))

fun <T : XdEntity> XdQuery<T>.distinct(): XdQuery<T> {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return XdQueryImpl(if (it is EntityIterable) it.distinct() else it.distinctBy { e -> e.id }, entityType)
}

infix fun <T : XdEntity, S : XdEntity> XdQuery<T>.mapDistinct(property: KProperty1<T, S?>): XdQuery<S> {
    val link = linkDelegateOf(entityType, property) ?: throw IllegalArgumentException("${property.name} is not a link")
    @Suppress("UNCHECKED_CAST")
    return XdQueryImpl(entityType.queryEngine.selectDistinct(entityIterable, property.getDBName(entityType)),
        link.targetType as XdEntityType<S>)
}

infix fun <T : XdEntity, S : XdEntity> XdQuery<T>.flatMapDistinct(property: KProperty1<T, XdQuery<S>>): XdQuery<S> {
    val link = linkDelegateOf(entityType, property) ?: throw IllegalArgumentException("${property.name} is not a link")
    @Suppress("UNCHECKED_CAST")
    return XdQueryImpl(entityType.queryEngine.selectManyDistinct(entityIterable, property.getDBName(entityType)),
        link.targetType as XdEntityType<S>)
}

fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return XdQueryImpl(if (it is EntityIterable) it.take(n) else it.take(n), entityType)
}

fun <T : XdEntity> XdQuery<T>.drop(n: Int): XdQuery<T> {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return XdQueryImpl(if (it is EntityIterable) it.skip(n) else it.drop(n), entityType)
}

// Xodus's select(Many)Distinct gives null for a source without a target; those are no elements.
fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entityIterable.asSequence().filterNotNull().map { entityType.wrapAny(it) }

fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = Iterable { iterator() }

operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = asSequence().iterator()

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()

fun <T : XdEntity> XdQuery<T>.toSet(): Set<T> = asSequence().toSet()

fun <T : XdEntity> XdQuery<T>.toHashSet(): HashSet<T> = asSequence().toHashSet()

fun <T : XdEntity> XdQuery<T>.first(): T = firstOrNull() ?: throw NoSuchElementException("Query is empty")

fun <T : XdEntity> XdQuery<T>.first(node: NodeBase): T = query(node).first()

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    val e = if (it is EntityIterable) it.first else it.firstOrNull()
    return e?.let { entityType.wrapAny(it) }
}

fun <T : XdEntity> XdQuery<T>.firstOrNull(node: NodeBase): T? = query(node).firstOrNull()

fun <T : XdEntity> XdQuery<T>.lastOrNull(): T? {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    val e = if (it is EntityIterable) it.last else it.lastOrNull()
    return e?.let { entityType.wrapAny(it) }
}

fun XdQuery<*>.size(): Int {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return if (it is EntityIterable) it.size().toInt() else it.count()
}

val XdQuery<*>.size: Int get() = size()

fun XdQuery<*>.roughSize(): Int {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return if (it is EntityIterable) it.roughSize.let { s -> if (s < 0) it.size() else s }.toInt() else it.count()
}

fun XdQuery<*>.isEmpty(): Boolean {
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return if (it is EntityIterable) it.isEmpty else !it.iterator().hasNext()
}

/** A null query counts as empty. */
fun XdQuery<*>?.isNotEmpty(): Boolean = this != null && !isEmpty()

val XdQuery<*>.isEmpty: Boolean
    @JvmName("isEmptyQuery") get() = isEmpty()

val XdQuery<*>.isNotEmpty: Boolean
    @JvmName("isNotEmptyQuery") get() = !isEmpty()

fun XdQuery<*>.any(): Boolean = isNotEmpty()

fun <T : XdEntity> XdQuery<T>.any(node: NodeBase): Boolean = query(node).isNotEmpty()

fun <T : XdEntity> XdQuery<T>.none(): Boolean = isEmpty()

operator fun <T : XdEntity> XdQuery<T>.contains(entity: T?): Boolean {
    if (entity == null) return false
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return if (it is EntityIterable) it.contains(entity.entity) else it.any { e -> e.id == entity.entity.id }
}

fun <T : XdEntity> XdQuery<T>.indexOf(entity: T?): Int {
    if (entity == null) return -1
    val it = StaticTypedEntityIterable.instantiate(entityIterable)
    return if (it is EntityIterable) it.indexOf(entity.entity) else it.indexOfFirst { e -> e.id == entity.entity.id }
}

/** Unions the queries that [block] gives for each element. */
fun <T : XdEntity, S : XdEntity> XdQuery<T>.unionEach(entityType: XdEntityType<out S>, block: (T) -> XdQuery<S>): XdQuery<S> =
    asSequence().asIterable().unionEach(entityType, block)

fun <T, S : XdEntity> Iterable<T>.unionEach(entityType: XdEntityType<out S>, block: (T) -> XdQuery<S>): XdQuery<S> =
    fold(entityType.emptyQuery() as XdQuery<S>) { acc, it -> acc.union(block(it)) }

/** The distinct targets of the link stored under [linkName]. */
fun <T : XdEntity, S : XdEntity> XdQuery<T>.mapDistinct(linkName: String, targetType: XdEntityType<S>): XdQuery<S> =
    XdQueryImpl(entityType.queryEngine.selectDistinct(entityIterable, linkName), targetType)

fun <T : XdEntity, S : XdEntity> XdQuery<T>.flatMapDistinct(linkName: String, targetType: XdEntityType<S>): XdQuery<S> =
    XdQueryImpl(entityType.queryEngine.selectManyDistinct(entityIterable, linkName), targetType)

infix fun XdSearchingNode.and(that: XdSearchingNode): XdSearchingNode = And(this, that)

@JvmName("andOf")
fun and(left: XdSearchingNode, right: XdSearchingNode): XdSearchingNode = And(left, right)

@JvmName("orOf")
fun or(left: XdSearchingNode, right: XdSearchingNode): XdSearchingNode = Or(left, right)

infix fun XdSearchingNode.or(that: XdSearchingNode): XdSearchingNode = Or(this, that)

fun not(node: XdSearchingNode): XdSearchingNode = UnaryNot(node)

/** Entities whose [this] link points to a target that matches [node]. */
infix fun <R, T : XdEntity> KProperty1<R, T?>.matches(node: XdSearchingNode): XdSearchingNode {
    val owner = XdModel.hierarchy.values.map { it.entityType }.firstOrNull { linkDelegateOf(it, this) != null }
    val link = owner?.let { linkDelegateOf(it, this) } ?: throw IllegalArgumentException("$name is not a link")
    return LinksEqualDecorator(link.dbName(name), node, link.targetTypeName)
}
