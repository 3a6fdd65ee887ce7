/*
 * A Spring bean that chooses the ordered-issues provider for an issue folder. Extensions injected
 * through the extensions setter are indexed by entity type name and are checked first. Otherwise
 * the folder's class, together with whether a non-blank query was given, selects one of six
 * built-in providers. A folder of any other kind throws IllegalArgumentException.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.IssueTagOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.ProjectOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("orderedIssuesProviderFactory")
open class OrderedIssuesProviderFactory {
    /**
     * Keys are entity type names, as compared with issueFolder.entity.type in getProvider.
     */
    private val typeToExtension =  hashMapOf<String, OrderedIssuesProviderFactoryExtension>()
    var extensions: List<OrderedIssuesProviderFactoryExtension> = emptyList()
        @Autowired(required = false)
        set(value) {
            field = value
            // If two extensions share an entity type, the later one in the list wins. The map is
            // only added to and is never cleared, so setting the list again keeps the old entries.
            typeToExtension.putAll(value.map {it.entityType.entityType to it})
        }

    fun getProvider(issueFolder: XdIssueFolder, query: String?, unresolvedOnly: Boolean): OrderedIssuesProvider<*> {
        val type = issueFolder.entity.type
        // The match is on the raw entity type string, so a registered extension takes precedence
        // over the built-in handling for that type.
        if (typeToExtension.containsKey(type)) {
            return typeToExtension[type]!!.getProvider(issueFolder, query, unresolvedOnly)
        }
        // A null, empty or whitespace-only query selects the plain providers. Any other query
        // selects the variant that receives the query as a sub-query.
        return if (query.isNullOrBlank()) {
            when(issueFolder) {
                is XdSavedQuery -> SavedQueryOrderedIssuesProvider(issueFolder, unresolvedOnly)
                is XdIssueTag -> IssueTagOrderedIssuesProvider(issueFolder, unresolvedOnly)
                is XdProject -> ProjectOrderedIssuesProvider(issueFolder, unresolvedOnly)
                else -> throw IllegalArgumentException("Unknown issue folder")
            }
        } else {
            when(issueFolder) {
                is XdSavedQuery -> SavedQueryWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                is XdIssueTag -> IssueTagWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                is XdProject -> ProjectWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                else -> throw IllegalArgumentException("Unknown issue folder")
            }

        }
    }
}
