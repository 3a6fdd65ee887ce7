/*
 * Holds the state of one user's search: the folders and projects it is scoped to, flags set during
 * parsing, and the issue folders currently open. Assigning contextFolders derives projects, which
 * getPositiveProjectIds turns into entity IDs. Callers bracket nested folder evaluation with push
 * and pop calls, so isEncloseByIssueFolder reports whether a folder is among those currently open.
 * filterAloneValueKeys narrows the keys offered for a bare value by entity type and by the user's
 * readable organizations.
 */
package jetbrains.youtrack.context

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.ProjectBasedUserTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.LazyThreadSafetyMode.NONE

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asIterable

open class SearchContext(
        currentUser: XdUser,
        override val orderedEntitiesListener: OrderedEntitiesListener? = null
) : jetbrains.youtrack.context.Context(currentUser), ISearchContext {

    override var currentActivity: IContext.Activity? = null

    var projects: Set<XdProject>? = null

    var isQuotedValue: Boolean = false

    private val enclosingIssueFolders by lazy(NONE) { hashSetOf<XdEntity>() }

    var isEnclosedByLinkedAttributeSearch: Boolean = false

    override var contextFolders: Iterable<XdIssueFolder>? = null
        set(value) {
            // Null or empty assignments are ignored and leave both this field and projects as they
            // were; otherwise projects becomes the union of every folder's projects, with
            // duplicates merged by the set.
            if (value !== null && value.isNotEmpty()) {
                field = value
                projects = value.flatMap { it.queryProjects.asIterable() }.toSet()
            }
        }

    fun getPositiveProjectIds(): Set<EntityId> {
        // Returns an empty set while projects is null.
        return (projects ?: return setOf()).map { it.entityId }.toSet()
    }

    fun pushEnclosingIssueFolder(issueFolder: XdEntity) {
        enclosingIssueFolders.add(issueFolder)
    }

    /**
     * Storage is a set, so a folder pushed twice is removed by a single pop.
     */
    fun popEnclosingIssueFolder(issueFolder: XdEntity) {
        enclosingIssueFolders.remove(issueFolder)
    }

    override fun isEncloseByIssueFolder(issueFolder: XdEntity) : Boolean {
        return enclosingIssueFolders.contains(issueFolder)
    }


    fun filterAloneValueKeys(
            entityType: XdEntityType<*>,
            keys: Iterable<PrefixIterableKey<*>>
    ) : Iterable<PrefixIterableKey<*>> {
        // Branches are tried in order. Without a queryEngine bean the keys pass through unchanged,
        // articles get no keys, and a null organization set also passes the keys through.
        // Otherwise userTreeKey is dropped, and for orgs {A} it is replaced by
        // ProjectBasedUserTreeKey(null, {A}).
        return when {
            ServiceLocator.getOptionalBean("queryEngine") == null -> keys
            entityType == XdArticle -> listOf()
            else -> (getUserReadOrganizations() ?: return keys).let { orgs ->
                when (orgs.isEmpty()) {
                    true -> keys.filter { it != userTreeKey }
                    else -> keys.filter { it != userTreeKey } + ProjectBasedUserTreeKey(null, orgs)
                }
            }
        }
    }
}
