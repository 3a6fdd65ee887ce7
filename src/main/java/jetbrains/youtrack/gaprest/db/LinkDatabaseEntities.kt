/*
 * A mutable collection view over one named link of a REST entity. Reads iterate the stored
 * entity's links directly. add and remove first resolve the element with find and skip a target
 * that is already present or already absent. They then write through the xdEntity's mutable query
 * property if it has one, else through the model's link, else on the raw entity. clear removes
 * targets one by one, so each removal takes the same path.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.XdLink
import kotlinx.dnq.query.XdMutableQuery
import kotlin.reflect.full.memberProperties

/**
 * The targets of link [name] of [source]. Adding and removing go through the entity model's link of that name,
 * so the opposite end follows; without one, the stored link alone changes.
 */
open class LinkDatabaseEntities<S : DatabaseEntity, T : DatabaseEntity>(val source: S, val name: String, type: Class<*>?) : DatabaseEntities<T> {
    /**
     * A null type falls back to DatabaseEntity itself.
     */
    @Suppress("UNCHECKED_CAST")
    override val entityType: Class<out T> = (type ?: DatabaseEntity::class.java) as Class<out T>

    /**
     * Read on each access, so the view follows the current links rather than a snapshot.
     */
    override val iterable: Iterable<Entity> get() = source.entity.getLinks(name)

    override val queryEngine: QueryEngine get() = transientEntityStore.queryEngine

    /**
     * Looked up on each access from the model node of the source's stored type; null when that
     * type or link is not in the model.
     */
    @Suppress("UNCHECKED_CAST")
    private val link: XdLink<XdEntity, XdEntity>?
        get() = XdModel[source.entity.type]?.links?.get(name) as XdLink<XdEntity, XdEntity>?

    private fun query(): XdMutableQuery<XdEntity>? {
        // A missing property, or one that is not a mutable query, gives null, so add and remove
        // fall back to the link.
        val xd = source.xdEntity
        @Suppress("UNCHECKED_CAST")
        return xd::class.memberProperties.firstOrNull { it.name == name }?.getter?.call(xd) as? XdMutableQuery<XdEntity>
    }

    override fun add(element: T): Boolean {
        val target = element.find()
        // Adding a target already present returns false without writing.
        if (contains(target)) return false
        val q = query()
        // The xd query is tried first, then the model link's addTarget, then a raw addLink when
        // the link is not in the model.
        if (q != null) q.add(target.xdEntity) else link?.addTarget(source.entity, name, target.entity) ?: source.entity.addLink(name, target.entity)
        return true
    }

    override fun remove(element: T): Boolean {
        val target = element.find()
        if (!contains(target)) return false
        val q = query()
        // Same order as add, so the opposite end is updated whenever the model knows the link.
        if (q != null) q.remove(target.xdEntity) else link?.removeTarget(source.entity, name, target.entity) ?: source.entity.deleteLink(name, target.entity)
        return true
    }

    override fun clear() {
        // The links are copied to a list first because each remove changes the link set being
        // iterated.
        iterable.toList().forEach { remove(XodusDatabase.wrapAs(entityType, it)) }
    }
}

/** A many-to-many link: [name] on the source's side, [oppositeName] on the target's. */
open class LinkDatabaseEntitiesManyToMany<S : DatabaseEntity, T : DatabaseEntity>(source: S, name: String, val oppositeName: String, type: Class<*>?) :
    LinkDatabaseEntities<S, T>(source, name, type)
