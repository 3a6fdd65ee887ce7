/*
 * Pairs a local project with a required string that names the hub project to export the resource
 * into, and creates both values together through new.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

/**
 * Represents a local project export specification
 */
class XdProjectExportSpec(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectExportSpec>("ProjectExportSpec", TransientStoreContainer) {
        /**
         * Sets both values inside the creation block, because the link and the string are both
         * required.
         */
        fun new(project: XdProject, uuid: String): XdProjectExportSpec {
            return super.new {
                localProject = project
                hubProjectToExportResourceInto = uuid
            }
        }
    }

    /**
     * Deleting the linked project also deletes this spec.
     */
    var localProject: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var hubProjectToExportResourceInto: String by xdRequiredStringProp()
}
