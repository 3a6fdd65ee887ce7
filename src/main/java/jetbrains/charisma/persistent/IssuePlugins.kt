package jetbrains.charisma.persistent

import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.charisma.plugin.ResourceExtensionProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * A value that a plugin adds to an issue.
 */
interface IssuePlugin

/**
 * Adds a named [IssuePlugin] to each issue; beans of this type are gathered by IssuePluginExtensionProvider.
 */
interface IssuePluginExtension : ResourceExtension<Issue, IssuePlugin>

@Service("issuePluginExtensionProvider")
open class IssuePluginExtensionProvider : ResourceExtensionProvider<Issue, IssuePlugin, IssuePluginExtension>() {
    @Autowired(required = false)
    override var extensions: Collection<IssuePluginExtension> = emptyList()
}

/**
 * The plugins of an issue, by the names their extensions give; a plugin that no extension provides is null.
 */
open class IssuePlugins(parent: Issue? = null) : PluggableResourceExtensionPoint<Issue, IssuePlugin>(parent, "plugins") {
    override fun getExtensionProvider() = ServiceLocator.getBean("issuePluginExtensionProvider") as IssuePluginExtensionProvider

    fun timeTrackingPlugin(): IssuePlugin? = getAll()["timeTracking"]

    fun helpdesk(): IssuePlugin? = getAll()["helpdesk"]

    fun grazie(): IssuePlugin? = getAll()["grazie"]
}
