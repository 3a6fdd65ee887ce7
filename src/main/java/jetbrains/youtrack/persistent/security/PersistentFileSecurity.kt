/*
 * Allows read-like operations on stored files to every user who is not banned, and refuses every
 * other operation.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.isRead
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component
open class PersistentFileSecurity : PerTypeEntitySecurity<XdPersistentFile> {
    override val xdEntityType: XdEntityType<XdPersistentFile> get() = XdPersistentFile
    override fun isAccessible(xdEntity: XdPersistentFile, operation: Operation, user: XdUser): Boolean {
        // The file itself is not examined, so the answer is the same for each file.
        return isRead(operation) && !user.banned
    }

}
