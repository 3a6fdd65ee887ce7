package jetbrains.charisma.persistent

import jetbrains.charisma.plugin.ResourceExtension

/**
 * Adds a named [ProjectPlugin] to each project; beans of this type are gathered by ProjectPluginExtensionProvider.
 */
interface ProjectPluginExtension<out T : ProjectPlugin> : ResourceExtension<Project, T>
