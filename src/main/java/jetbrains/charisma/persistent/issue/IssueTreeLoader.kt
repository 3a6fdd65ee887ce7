/*
 * Turns one folder's issue hierarchy into a flat list of IssueNode entries, with each node
 * followed directly by its descendants. Both entry points get an ordered-issues provider, parse
 * its query and join the summary and description text-search terms into strings that every node
 * carries. They then call buildHierarchy with the shared context and walk the returned
 * HierarchyNode trees. The context field holds the listener that later answers isOrdered and
 * isChildOrdered for each member. Subclasses can replace buildHierarchy and react to the finished
 * list through onHierarchyBuilt.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.keyword.predefinedFieldDescription
import jetbrains.charisma.keyword.predefinedFieldSummary
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.getIssueSearchParser
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.getContextFactory
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getLoggedInUser

open class IssueTreeLoader(
    val folder: XdIssueFolder,
    val flatten: Boolean = false,
    val unresolvedOnly: Boolean
) {
    /**
     * The same listener instance is handed to the context below, so the answers it gives reflect
     * what happened while buildHierarchy ran with that context.
     */
    private val orderedEntitiesListener = CollectingOrderedEntitiesListener()
    /**
     * This context is limited to the loader's folder and is only used for building the hierarchy;
     * query parsing uses a separate context created without the listener.
     */
    val context: ISearchContext = getContextFactory().createSearchContext(getLoggedInUser(), orderedEntitiesListener)
        .apply { contextFolders = listOf(folder) }

    open fun getIssuesTree(query: String? = null, topRoot: Int?, skipRoot: Int): Iterable<IssueNode> {
        val orderProvider = getOrderProvider(folder, query, unresolvedOnly)
        val searchContext = getContextFactory().createSearchContext(getLoggedInUser())
        // The folder list passed here is empty, so only the provider's query text drives the
        // parse.
        val parseResult = getIssueSearchParser().parse(emptyList(), orderProvider.getQuery(), searchContext) as IssuesParseResult
         (parseResult.parseErrors?.toList() ?: emptyList()).also {
            if (it.isNotEmpty()) {
                // Any parse error aborts the call before a hierarchy is built, so callers get an
                // exception and never a partial tree.
                throw ParseErrorException(it, searchContext, "query", getLocalizer().localizedMsg("Issue.cant_parse_search_query"))
            }
        }
		val summarySearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldSummary).toList().toTypedArray())
        val descriptionSearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldDescription).toList().toTypedArray())
		// The result supplies root nodes for the walk and the raw entity iterable for
		// onHierarchyBuilt.
		val hierarchyResult = buildHierarchy(orderProvider, getLoggedInUser(), context, topRoot, skipRoot)
		val result = ArrayList<IssueNode>().apply {
			for (it in hierarchyResult.nodes) {
				// Roots get a null parent and use isOrdered, while nested nodes use
				// isChildOrdered.
				add(IssueNode(it.member, null, it.matches, orderedEntitiesListener.isOrdered(it.member), summarySearch, descriptionSearch))
				addHierarchy(this, it, summarySearch, descriptionSearch)
			}
		}
        onHierarchyBuilt(result, hierarchyResult.iterable, parseResult)
		return result
	}

    /**
     * Unlike getIssuesTree, this path passes no query and does not check parse errors. It builds
     * the whole hierarchy (no top root, skip 0) and then looks up the issue by local id. If the
     * issue is not in the index, it returns an empty list and onHierarchyBuilt is not called.
     */
    fun getSubTree(issue: Issue): Iterable<IssueNode> {
        val orderProvider = getOrderProvider(folder, null, unresolvedOnly)
        val searchContext = getContextFactory().createSearchContext(getLoggedInUser())
        val parseResult = getIssueSearchParser().parse(emptyList(), orderProvider.getQuery(), searchContext) as IssuesParseResult
        val summarySearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldSummary).toList().toTypedArray())
        val descriptionSearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldDescription).toList().toTypedArray())
        val result = buildHierarchy(orderProvider, getLoggedInUser(), context, null, 0).let { hierarchyResult ->
            hierarchyResult.index[issue.getEntityLocalId()]?.let { hierarchyNode ->
                ArrayList<IssueNode>().apply {
                    add(IssueNode(hierarchyNode.member, null, hierarchyNode.matches, orderedEntitiesListener.isOrdered(hierarchyNode.member), summarySearch, descriptionSearch))
                    addHierarchy(this, hierarchyNode, summarySearch, descriptionSearch)
                    onHierarchyBuilt(this, hierarchyResult.iterable, parseResult)
                }
			} ?: emptyList()
        }
        return result
    }

    open fun buildHierarchy(provider: OrderedIssuesProvider<*>, user: XdUser, context: ISearchContext, topRoot: Int?, skipRoot: Int) : HierarchyResult {
        return HierarchyNode.buildHierarchy(provider, context, flatten, topRoot, skipRoot)
    }

    open fun onHierarchyBuilt(result: ArrayList<IssueNode>, iterable: Iterable<Entity>, parseResult: IssuesParseResult) {}

    /**
     * Pre-order recursion: each child is added before its own descendants, so roots A and B with A
     * having A1 (which has A1a) and A2 give A, A1, A1a, A2, B. Null children end the recursion.
     */
    private fun addHierarchy(list: MutableList<IssueNode>, parent: HierarchyNode, summarySearch: String, descriptionSearch: String) {
        parent.children?.let {
            for (child in it) {
                list.add(IssueNode(child.member, parent.member, child.matches, orderedEntitiesListener.isChildOrdered(child.member), summarySearch, descriptionSearch))
                addHierarchy(list, child, summarySearch, descriptionSearch)
            }
		}
	}

    companion object {
        fun getOrderProvider(issueFolder: XdIssueFolder, query: String?, unresolvedOnly: Boolean): OrderedIssuesProvider<*> {
            return getOrderedIssuesProviderFactory().getProvider(issueFolder, query, unresolvedOnly)
        }
    }
}
