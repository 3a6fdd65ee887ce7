package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField

/**
 * The kind of a user account: a standard user, a helpdesk agent or a reporter.
 */
class XdUserType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdUserType>("UserType", TransientStoreContainer) {
        val STANDARD_USER by enumField { }
        val AGENT by enumField { }
        val REPORTER by enumField { }
    }
}
