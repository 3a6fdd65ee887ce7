/*
 * Security rule for database backup error entities, registered as a Spring component so that this
 * type-specific check applies to XdDatabaseBackupError.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupError
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

// Deny any access to backup errors
@Component
class DatabaseBackupErrorSecurity : PerTypeEntitySecurity<XdDatabaseBackupError> {
  override fun isAccessible(xdEntity: XdDatabaseBackupError, operation: Operation, user: XdUser) = false
  override val xdEntityType: XdEntityType<XdDatabaseBackupError> get() = XdDatabaseBackupError
}
