package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity

/** The REST entity of the REST class that serves this entity's type. */
@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> XdEntity.toKt(): T = XodusDatabase.wrapByType(entity) as T

@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> Entity.toKt(): T = XodusDatabase.wrapByType(this) as T

/** The REST entity of class [T]. */
inline fun <reified T : DatabaseEntity> XdEntity.kt(): T = XodusDatabase.wrapAs(T::class.java, entity)

inline fun <reified T : DatabaseEntity> Entity.kt(): T = XodusDatabase.wrapAs(T::class.java, this)

inline fun <reified T : DatabaseEntity> Entity.toGap(): T = XodusDatabase.wrapAs(T::class.java, this)

inline fun <reified T : DatabaseEntity> XdEntity.toGap(): T = XodusDatabase.wrapAs(T::class.java, entity)
