/*
 * When a project is deleted, asks each registered provider for the saved-query name and query text
 * it uses for that project and deletes every saved query matching both. Providers are optional and
 * default to an empty list, so with none registered nothing is deleted; the priority is the lowest
 * possible Int.
 */
package jetbrains.charisma.watchfolder

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class SavedQueryProjectDeleteHandler : ProjectDeleteHandler {
    @Autowired(required = false)
    var queryProviders: List<ProjectSavedQueryProvider> = emptyList()

    override val priority = Int.MIN_VALUE

    override fun handleDelete(project: XdProject) {
        queryProviders.forEach { provider ->
            val query = provider.getQueryForRemovedProject(project)
            // For example "project: {My Proj}" becomes "project: My Proj", so either stored form
            // is matched.
            val queryWithNoBrackets = query?.replace("{", "")?.replace("}", "")
            val title = provider.getName(project)
            // A saved query may be stored with or without braces around the project name
            val savedQueries = XdSavedQuery.filter {
                (it.name eq title) and ((it.query eq query) or (it.query eq queryWithNoBrackets))
            }
            // The matches are copied into a list before deleting, so the query isn't read while
            // its results are removed.
            savedQueries.toList().forEach { it.delete() }
        }
    }
}
