/*
 * Registers the historicalNames extension property of XdProject with the Xodus-DNQ model as a
 * Spring-managed model plugin, so that the property becomes part of the persistent project type.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin

import org.springframework.stereotype.Service
import jetbrains.youtrack.core.persistent.issue.historicalNames

@Service
class ProjectHistoricalNamesPlugin : XdModelPlugin {
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(XdProject::historicalNames)
}
