// Stand-in for the kotlinx.dnq ORM layer (outside code): find an entity with given values or make it.
package kotlinx.dnq.creator

import com.jetbrains.teamsys.dnq.database.TransientChangesTrackerImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

/** The first entity of [query], or a new one made by [init]. */
fun <T : XdEntity> XdEntityType<T>.findOrNew(query: XdQuery<T>, init: T.() -> Unit): T =
    query.firstOrNull() ?: new(init)

/** An entity with the property and link values that [init] sets, or the new entity [init] made if there is none. */
fun <T : XdEntity> XdEntityType<T>.findOrNew(init: T.() -> Unit): T {
    val made = new(init)
    val entity = made.entity as TransientEntity
    val tracker = session.transientChangesTracker as TransientChangesTrackerImpl
    val conditions = ArrayList<NodeBase>()
    tracker.getChangedProperties(entity)?.forEach { name ->
        if (name in entity.propertyNames) conditions.add(PropertyEqual(name, entity.getProperty(name)))
    }
    tracker.getChangedLinks(entity)?.forEach { name -> conditions.add(LinkEqual(name, entity.getLink(name))) }
    if (conditions.isEmpty()) return made
    val found = all().query(conditions.reduce { l, r -> And(l, r) }).entityIterable.firstOrNull { it.id != entity.id }
        ?: return made
    made.entity.delete()
    return wrap(session.newEntity(found))
}
