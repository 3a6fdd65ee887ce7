/*
 * Admits a child value only when its parent is a User that is readable at READ_BASIC level.
 */
@file:JvmName("UserKt")

package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible

val userBasicReadFilter = { _: Any, parent: Any? ->
    val user = parent as? User
    user != null && user.xdEntity?.isAccessible(Operation.READ_BASIC) == true
}
