package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonAnyGetter

import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class ProjectPlugins(parent: Project? = null) : PluggableResourceExtensionPoint<Project, ProjectPlugin>(parent, "plugins") {

    /**
     * The provider is looked up by bean name, so it must already be registered.
     */
    override fun getExtensionProvider() = ServiceLocator.getBean("projectPluginExtensionProvider") as ProjectPluginExtensionProvider

    /**
     * Plugins are serialized as top-level JSON fields keyed by name.
     */
    @JsonAnyGetter
    override fun getAll(): Map<String, ProjectPlugin> {
        return super.getAll()
    }
}
