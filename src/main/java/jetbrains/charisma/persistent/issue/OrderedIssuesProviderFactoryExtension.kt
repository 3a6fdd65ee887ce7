/*
 * Plug-in point for OrderedIssuesProviderFactory. An implementation supplies providers for folders
 * whose entity type name matches its entityType.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import kotlinx.dnq.XdEntityType

interface OrderedIssuesProviderFactoryExtension {
    fun getProvider(issueFolder: XdIssueFolder, query: String?, unresolvedOnly: Boolean): OrderedIssuesProvider<*>
    val entityType: XdEntityType<*>
}
