/*
 * Finds a project template by asking each registered template whether it matches a given name.
 */
package jetbrains.charisma.persistent.project

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectTemplates {
    /**
     * With required = false, the empty default stays when no ProjectTemplate beans exist, and
     * lookups then return null.
     */
    @Autowired(required = false)
    var templates: List<ProjectTemplate> = emptyList()

    fun findTemplateByName(name: String): ProjectTemplate? {
        // The first match in list order wins, so overlapping matchers are decided by injection
        // order.
        return templates.firstOrNull { it.matches(name) }
    }
}
