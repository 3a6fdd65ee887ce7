// Stand-in for the kotlinx.dnq ORM runtime (outside code): queries of the older generated code and the query engine.
package jetbrains.teamsys.dnq.runtime.queries

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.SortEngine
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

/** The query engine of a transient store. */
open class TransientQueryEngine(mmd: ModelMetaData, store: PersistentEntityStoreImpl) : QueryEngine(mmd, store) {
    init {
        sortEngine = SortEngine(this)
    }

    override fun inMemorySelectDistinct(it: Iterable<Entity>, linkName: String): Iterable<Entity> =
        it.mapNotNull { e -> e.getLink(linkName) }.distinctBy { e -> e.id }

    override fun inMemorySelectManyDistinct(it: Iterable<Entity>, linkName: String): Iterable<Entity> =
        it.flatMap { e -> e.getLinks(linkName) }.distinctBy { e -> e.id }

    override fun inMemoryIntersect(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> {
        val ids = right.mapTo(HashSet()) { it.id }
        return left.filter { it.id in ids }
    }

    override fun inMemoryUnion(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> =
        (left + right).distinctBy { it.id }

    override fun inMemoryConcat(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> = left + right

    override fun inMemoryExclude(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> {
        val ids = right.mapTo(HashSet()) { it.id }
        return left.filter { it.id !in ids }
    }
}

object QueryOperations {
    private val engine: QueryEngine get() = DnqUtils.getTransientStore().queryEngine

    @JvmStatic
    fun queryGetAll(entityType: String): TreeKeepingEntityIterable = engine.queryGetAll(entityType)

    @JvmStatic
    fun query(entityType: String, node: NodeBase): TreeKeepingEntityIterable = engine.query(entityType, node)

    @JvmStatic
    fun query(instance: Iterable<Entity>?, entityType: String, node: NodeBase): TreeKeepingEntityIterable =
        engine.query(instance, entityType, node)

    @JvmStatic
    fun concat(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
        engine.concat(left ?: EntityIterableBase.EMPTY, right ?: EntityIterableBase.EMPTY)

    @JvmStatic
    fun union(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
        engine.union(left ?: EntityIterableBase.EMPTY, right ?: EntityIterableBase.EMPTY)

    @JvmStatic
    fun intersect(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
        engine.intersect(left ?: EntityIterableBase.EMPTY, right ?: EntityIterableBase.EMPTY)

    @JvmStatic
    fun exclude(left: Iterable<Entity>?, right: Iterable<Entity>?): Iterable<Entity> =
        engine.exclude(left ?: EntityIterableBase.EMPTY, right ?: EntityIterableBase.EMPTY)

    @JvmStatic
    fun distinct(it: Iterable<Entity>?): Iterable<Entity> {
        val instance = StaticTypedEntityIterable.instantiate(it ?: EntityIterableBase.EMPTY)
        return if (instance is EntityIterable) instance.distinct() else instance.distinctBy { e -> e.id }
    }

    @JvmStatic
    fun isEmpty(it: Iterable<Entity>?): Boolean {
        if (it == null) return true
        val instance = StaticTypedEntityIterable.instantiate(it)
        return if (instance is EntityIterable) instance.isEmpty else !instance.iterator().hasNext()
    }

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun empty(entityType: String): Iterable<Entity> = EntityIterableBase.EMPTY
}
