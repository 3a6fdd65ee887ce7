package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/** The REST entity of class [T] of this stored entity. */
inline fun <reified T : DatabaseEntity> Entity.kt(): T = XodusDatabase.wrapAs(T::class.java, this)

fun <T : DatabaseEntity> Entity.kt(cls: Class<out T>): T? = XodusDatabase.wrapAs(cls, this)
