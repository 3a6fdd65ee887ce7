/*
 * Keeps per-project help desk settings in their own entity, linked one-to-one with XdProject; each
 * link is declared as the other's opposite, so setting either end updates both.
 */
package jetbrains.youtrack.helpdesk.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.xdLink0_1_opposite_single
import kotlinx.dnq.link.xdLink1_opposite_single

class XdProjectHelpDeskSettings(entity: Entity) : XdEntity(entity) {
    /**
     * Required link: each settings entity belongs to exactly one project and is deleted along with
     * it.
     */
    var project by xdLink1_opposite_single(XdProject::helpDeskSettings, onTargetDelete = OnDeletePolicy.CASCADE)

    companion object : XdNaturalEntityType<XdProjectHelpDeskSettings>("ProjectHelpDeskSettings", LegacyStoreContainer) {
    }
}

/**
 * Optional on the project side; deleting the settings only clears this property.
 */
var XdProject.helpDeskSettings: XdProjectHelpDeskSettings? by xdLink0_1_opposite_single(
        XdProjectHelpDeskSettings::project,
        dbPropertyName = "helpDeskSettings",
        onDelete = OnDeletePolicy.CASCADE,
        onTargetDelete = OnDeletePolicy.CLEAR
)
