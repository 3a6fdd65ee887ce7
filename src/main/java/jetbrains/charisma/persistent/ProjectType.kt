/*
 * Exposes a project type as an enum-like REST entity backed by an XdProjectType.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class ProjectType : EnumXdEntity() {
    override val xdEntity: XdProjectType by entityDelegate()
}
