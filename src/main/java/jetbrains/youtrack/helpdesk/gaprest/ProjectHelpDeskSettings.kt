/*
 * Exposes one boolean of a project, enabled, whose reads and writes check, create or delete the
 * help desk settings entity on the project's persistent entity. The no-argument constructor leaves
 * project unset, so project must be assigned before enabled or canUpdate is used. updateFrom
 * passes only enabled to apply.
 */
package jetbrains.youtrack.helpdesk.gaprest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.helpdesk.persistent.XdProjectHelpDeskSettings
import jetbrains.youtrack.helpdesk.persistent.helpDeskSettings
import kotlin.reflect.KProperty

open class ProjectHelpDeskSettings() : DelegateProvider<ProjectHelpDeskSettings>(), ProjectPlugin, Secured {

    @JsonIgnore
    lateinit var project: Project

    override val id: String get() = "helpDeskSettings"

    override fun updateFrom(that: Entity) = apply(that, ProjectHelpDeskSettings::enabled)

    override fun canAccess(): Boolean = true

    /**
     * Anyone may read these settings, but updating them needs update rights on the project.
     */
    override fun canUpdate(): Boolean = project.canUpdate()

    // enabled means the project has a help desk settings entity attached
    open var enabled: Boolean by delegate {
        object : PropertyDelegate<ProjectHelpDeskSettings, Boolean>(simple()) {
            override fun getValue(thisRef: ProjectHelpDeskSettings, property: KProperty<*>): Boolean =
                thisRef.project.xdEntity.helpDeskSettings != null

            override fun setValue(thisRef: ProjectHelpDeskSettings, property: KProperty<*>, value: Boolean) {
                // Enabling creates a settings entity only when none is attached, so setting true
                // again keeps the existing one.
                if (value && thisRef.project.xdEntity.helpDeskSettings == null) {
                    thisRef.project.xdEntity.helpDeskSettings = XdProjectHelpDeskSettings.new()
                } else if (!value) {
                    // Disabling deletes the attached entity if there is one; with none attached it
                    // does nothing.
                    thisRef.project.xdEntity.helpDeskSettings?.delete()
                }
            }
        }
    }

    constructor(project: Project) : this() {
        this.project = project
    }
}
