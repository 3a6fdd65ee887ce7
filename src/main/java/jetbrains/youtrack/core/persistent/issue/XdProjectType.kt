package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField

/**
 * The kind of a project: an ordinary one or a helpdesk.
 */
class XdProjectType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdProjectType>("ProjectType", TransientStoreContainer) {
        val DEFAULT by enumField { }
        val HELPDESK by enumField { }
    }
}
