/*
 * Entity security that grants every operation on any entity to any user, with no checks.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.EntitySecurity
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity

object AllowAllEntitySecurity : EntitySecurity<XdEntity> {
  override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean = true
}
