/*
 * Finds a project by its short name, falling back to short names the project used before.
 */
package jetbrains.charisma.persistent.project

import jetbrains.youtrack.core.persistent.ProjectShortNameResolver
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectHistoricalName
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component("projectShortNameResolver")
class ProjectHistoricalNameResolver : ProjectShortNameResolver {
    /**
     * Current short names are checked first, so a project whose current short name matches wins
     * over one that used it in the past.
     */
    override fun resolveByShortName(shortName: String?): XdProject? {
        // falls back to a former short name of a project
        return XdProject.query(XdProject::shortName eq shortName).firstOrNull()
                ?: XdProjectHistoricalName.query(XdProjectHistoricalName::name eq shortName).firstOrNull()?.project
    }
}
