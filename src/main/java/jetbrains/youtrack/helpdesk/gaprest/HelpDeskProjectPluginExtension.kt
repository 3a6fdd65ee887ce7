/*
 * Registers help desk settings as a project plugin extension: for any Project, get returns a new
 * ProjectHelpDeskSettings wrapping it.
 */
package jetbrains.youtrack.helpdesk.gaprest

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPluginExtension
import org.springframework.stereotype.Service

@Service
open class HelpDeskProjectPluginExtension : ProjectPluginExtension<ProjectHelpDeskSettings> {
    /**
     * Matches ProjectHelpDeskSettings.id.
     */
    override val name: String = "helpDeskSettings"

    override fun get(resource: Project): ProjectHelpDeskSettings = ProjectHelpDeskSettings(resource)
}
