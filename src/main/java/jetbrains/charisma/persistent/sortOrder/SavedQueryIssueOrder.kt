/*
 * Orders the issues of a saved query. The folder entity is cast to a saved query, and its provider
 * is chosen by whether a sub-query is given. A reorder is rejected when the query's issues do not
 * contain the pair being moved.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.SavedQueryWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.security.savedQuerySecurity

open class SavedQueryIssueOrder(savedQuery: IssueFolder? = null,
                                subQuery: String? = null,
                                unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(savedQuery, subQuery, unresolvedOnly) {
    override fun checkMoveResult(moveResult: ReorderIterator, leading: XdIssue?, moved: XdIssue) {
        // This reads as (a leading issue was given and not found) or (the moved issue was not
        // found). A missing moved issue therefore fails even when there is no leading issue, and
        // either case throws a localized error.
        if (leading != null && !moveResult.hasLeading() || !moveResult.hasMoved()) {
            throw LocalizedLogicException(LocalizationObject("SavedQueryIssueOrder.Saved_query_does_not_contain_reordered_pair"))
        }
    }

    override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        // A non-null sub-query returns early with the narrowed provider.
        subQuery?.let {
            return SavedQueryWithSubQueryOrderedIssuesProvider(it, entity as XdSavedQuery, unresolvedOnly)
        }
        return SavedQueryOrderedIssuesProvider(entity as XdSavedQuery, unresolvedOnly)
    }

    override fun canUpdate(): Boolean {
        // Throws if no folder is set or the folder is not a saved query.
        return savedQuerySecurity
                .canReorderIssuesIgnoreUpdateUser(folder!!.xdEntity as XdSavedQuery)
    }

    override val leading: Issue?
        get() = super.leading

    override val moved: Issue?
        get() = super.moved
}
