package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity

/** The REST entity of class [T] of this stored entity. */
inline fun <reified T : DatabaseEntity> XdEntity.kt(): T = XodusDatabase.wrapAs(T::class.java, entity)

inline fun <reified T : DatabaseEntity> Entity.kt(): T = XodusDatabase.wrapAs(T::class.java, this)
