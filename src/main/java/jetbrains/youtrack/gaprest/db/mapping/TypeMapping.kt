package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntityType

/** Which REST classes serve the entities of a base entity type (and of its sub types). */
interface TypeMapping {
    val baseEntityType: XdEntityType<*>
    val baseType: Class<out DatabaseEntity>
    val allTypes: MutableSet<Class<out DatabaseEntity>>
    fun wrap(it: Entity): DatabaseEntity
}

/** Every entity of [baseEntityType] is served by [baseType]. */
open class SimpleTypeMapping(override val baseEntityType: XdEntityType<*>, override val baseType: Class<out DatabaseEntity>) : TypeMapping {
    override val allTypes: MutableSet<Class<out DatabaseEntity>> = mutableSetOf(baseType)
    override fun wrap(it: Entity): DatabaseEntity = XodusDatabase.wrap(baseType, it)
}

/** The entities of [baseEntityType] served by the REST class of their own type. */
internal class ModelTypeMapping(override val baseEntityType: XdEntityType<*>) : TypeMapping {
    override val baseType: Class<out DatabaseEntity> get() = XodusDatabase.classOf(baseEntityType.entityType)
    override val allTypes: MutableSet<Class<out DatabaseEntity>> get() = mutableSetOf(baseType)
    override fun wrap(it: Entity): DatabaseEntity = XodusDatabase.wrapByType(it)
}
