/*
 * Provides project plugin extensions as a Spring bean named projectPluginExtensionProvider. Every
 * ProjectPluginExtension bean is injected into it.
 */
package jetbrains.charisma.persistent

import javax.inject.Inject

import jetbrains.charisma.plugin.ResourceExtensionProvider

import org.springframework.stereotype.Service

@Service("projectPluginExtensionProvider")
open class ProjectPluginExtensionProvider : ResourceExtensionProvider<Project, ProjectPlugin, ProjectPluginExtension<*>>() {
    @Inject
    override var extensions: Collection<ProjectPluginExtension<*>> = emptyList()
}
