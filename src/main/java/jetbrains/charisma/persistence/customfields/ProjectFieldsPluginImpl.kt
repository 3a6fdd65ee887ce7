package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.Delegate
import kotlin.reflect.KProperty
import org.springframework.stereotype.Component

/**
 * This module holds no custom field entities, so a project serves no fields, and an update sets none.
 */
@Component("projectFieldsPlugin")
class ProjectFieldsPluginImpl : ProjectFieldsPlugin {
    override fun getDelegate(project: Project) = object : Delegate<Project, List<Entity>> {
        override fun getValue(thisRef: Project, property: KProperty<*>): List<Entity> = emptyList()
        override fun setValue(thisRef: Project, property: KProperty<*>, value: List<Entity>) {}
    }

    override fun updateProject(project: Project, that: Project) {}
}
