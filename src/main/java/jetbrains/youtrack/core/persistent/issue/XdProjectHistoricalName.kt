package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp

open class XdProjectHistoricalName(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdProjectHistoricalName>("ProjectHistoricalName", LegacyStoreContainer)
    var project: XdProject by xdParent(XdProject::historicalNames)
    /**
     * Unique across all historical names, so one former name cannot be recorded for two projects.
     */
    var name by xdRequiredStringProp(unique = true)
}
