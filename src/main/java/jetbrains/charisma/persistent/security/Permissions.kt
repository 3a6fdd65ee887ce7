/*
 * Adds an extension that asks the security service whether this entity has a given permission.
 */
package jetbrains.charisma.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

fun Entity.hasPermission(permission: Permission): Boolean = security.hasPermission(this, permission)
