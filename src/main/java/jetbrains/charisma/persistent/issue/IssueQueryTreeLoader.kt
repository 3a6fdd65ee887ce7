/*
 * Runs an issue search and turns the results into a list of nodes in depth-first pre-order, so
 * each issue comes before its descendants. Flattened or linear hierarchy building is chosen by
 * `flatten`. A listener collects which entities are ordered, and the parsed query supplies the
 * summary and description text terms. Those terms become highlight queries shared by every node.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.keyword.predefinedFieldDescription
import jetbrains.charisma.keyword.predefinedFieldSummary
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator

class IssueQueryTreeLoader(val query: String?, val flatten: Boolean = false, val unresolvedOnly: Boolean) {

    companion object {
        private const val maxItems = 10000
    }

    fun getIssuesTree(topRoot: Int?, skipRoot: Int): Sequence<IssueNode> {
        val orderedEntitiesListener = CollectingOrderedEntitiesListener()
        // The listener is filled during this search and queried afterwards, so the search has to
        // run before any node is built.
        val (iterable, parserResult) = Issue.getFilteredAndParseResult(null, query, useImplicitSort = true, unresolvedOnly = unresolvedOnly, withTimeTrackingOnly = false, orderedEntitiesListener = orderedEntitiesListener)
        val rootNodes = if (flatten) {
            HierarchyNode.buildFlattenedTree(iterable, topRoot, skipRoot)
        } else {
            // Only the first element of the returned pair is used, and its roots are sorted in
            // place before they are walked.
            HierarchyNode.buildLinearTree(iterable, topRoot, skipRoot, emptyList()).first.also { it.sort() }
        }
        val resultList = arrayListOf<IssueNode>()
        val summarySearch = IssueFieldsDecorator.joinToQuery(parserResult.getTextSearch(predefinedFieldSummary).toList().toTypedArray())
        val descriptionSearch = IssueFieldsDecorator.joinToQuery(parserResult.getTextSearch(predefinedFieldDescription).toList().toTypedArray())

        for (rootNode in rootNodes) {
            // Roots carry no parent id, and their ordering comes from `isOrdered` rather than
            // `isChildOrdered`.
            resultList += IssueNode(rootNode.member, _matches = rootNode.matches, isOrdered = orderedEntitiesListener.isOrdered(rootNode.member), summaryHighlightQuery = summarySearch, descriptionHighlightQuery = descriptionSearch)
            addHierarchy(resultList, rootNode, orderedEntitiesListener, summarySearch, descriptionSearch)
        }

        // The whole tree is built first and only then cut to 10000 nodes, so deep subtrees past
        // the limit are dropped partway through.
        return resultList.asSequence().take(maxItems)
    }

    private fun addHierarchy(list: MutableList<IssueNode>, parent: HierarchyNode, orderedEntitiesListener: CollectingOrderedEntitiesListener, summarySearch: String, descriptionSearch: String) {
        // A null child list ends the recursion, and every child records its direct parent's id.
        parent.children?.forEach {
            list += IssueNode(it.member, parent.member, it.matches, isOrdered = orderedEntitiesListener.isChildOrdered(it.member), summaryHighlightQuery = summarySearch, descriptionHighlightQuery = descriptionSearch)
            addHierarchy(list, it, orderedEntitiesListener, summarySearch, descriptionSearch)
        }
    }

}
