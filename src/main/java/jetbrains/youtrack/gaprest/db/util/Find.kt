package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.XdModel
import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException

/** An entity that a request body can name by other values than its id. */
interface CustomFindableDatabaseEntity<T : DatabaseEntity> {
    /** True when the body carries the values [customFind] looks for. */
    fun providesCustomId(): Boolean

    /** The stored entity those values name, or null. */
    fun customFind(): XdEntity?
}

/** The stored entity of [id] when it exists and is served by [cls]. */
private fun storedEntity(cls: Class<*>, id: String): Entity? {
    val session = transientEntityStore.session
    val entity = try {
        session.getEntity(session.toEntityId(id))
    } catch (e: Exception) {
        return null
    }
    val type = XodusDatabase.entityTypeOf(cls) ?: return entity
    val node = XdModel[entity.type] ?: return null
    return if (node.isSubtypeOf(type.entityType)) entity else null
}

/** The stored entity of class [cls] with [id], or null. */
fun <T : DatabaseEntity> findEntityById(cls: Class<T>, id: String): T? = storedEntity(cls, id)?.let { XodusDatabase.wrap(cls, it) }

/** [entity] in the REST class of its own type when that is a [cls] (a folder named as IssueFolder is its Project), else in [cls]. */
@Suppress("UNCHECKED_CAST")
private fun <T : DatabaseEntity> wrapOwn(cls: Class<out T>, entity: Entity): T =
    XodusDatabase.wrap(runCatching { XodusDatabase.classOf(entity.type) }.getOrNull()?.takeIf { cls.isAssignableFrom(it) } as Class<out T>? ?: cls, entity)

/** The stored entity that this request body names: by id, by its custom values, or by name for enum values. */
@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> T.find(): T {
    if (isBound) return this
    val cls = sourceClazz() as Class<out T>
    if (this is CustomFindableDatabaseEntity<*> && providesCustomId()) {
        val xd = customFind() ?: throw NotFoundException("${cls.simpleName} not found")
        return wrapOwn(cls, xd.entity)
    }
    val id = id
    if (id.isNotEmpty()) {
        return wrapOwn(cls, storedEntity(cls, id) ?: throw NotFoundException("Entity with id $id not found"))
    }
    if (this is EnumXdEntity) {
        val type = XodusDatabase.entityTypeOf(cls) as? XdEnumEntityType<*>
        val name = getPojoValue("name") as? String
        // one of the declared values (get would make a value of any name)
        if (type != null && name != null) return XodusDatabase.wrap(cls, (type.values.firstOrNull { it.name == name } ?: throw NotFoundException("${cls.simpleName} $name not found")).entity)
    }
    throw BadRequestException("${cls.simpleName} id is required")
}

/** [find] of an entity that the current user may see. */
fun <T : DatabaseEntity> T.findSecured(): T = find().also { if (!it.isAccessible()) throw NotFoundException("Entity with id ${it.id} not found") }

/** The id a request body gives, if any. */
fun jetbrains.gap.resource.Entity.tryGetId(): String? = try {
    id.takeIf { it.isNotEmpty() }
} catch (e: Exception) {
    null
}
