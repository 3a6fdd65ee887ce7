/*
 * Gives a tag's issues a custom order. It picks the provider that lists the tag's issues, either
 * plain or narrowed by a subquery, and allows the order to change only when tag security permits
 * reordering.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issue.IssueTagWithSubQueryOrderedIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity

/**
 * The custom order of a tag's issues.
 */
open class IssueTagIssueOrder(tag: IssueFolder? = null,
                              subQuery: String? = null,
                              unresolvedOnly: Boolean = false)
    : IssueFolderSortOrder(tag, subQuery, unresolvedOnly) {

    override fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*> {
        val tag = entity as XdIssueTag
        // Only a null subquery lists the tag's issues directly; any other string, even an empty
        // one, goes through the subquery provider.
        return if (subQuery == null)
            IssueTagOrderedIssuesProvider(tag, unresolvedOnly)
        else
            IssueTagWithSubQueryOrderedIssuesProvider(subQuery, tag, unresolvedOnly)
    }

    override fun canUpdate(): Boolean = tagSecurity.canReorderIssuesIgnoreUpdateUser(folder!!.xdEntity as XdIssueTag)
}
