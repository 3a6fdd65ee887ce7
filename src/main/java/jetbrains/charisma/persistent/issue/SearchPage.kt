/*
 * Carries a search-page request and its answer. It holds the anchor issue, an optional folder or
 * folder reference, and the query and paging values. The found issues are exposed read-only.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

class SearchPage(
        val issue: Issue? = null,
        val folder: IssueFolder? = null,
        val projectId: String? = null,
        val folderId: String? = null,
        val tagId: String? = null,
        val query: String = "",
        val pageSize: Int = 0,
        val index: Long = 0,
        val total: Long = 0,
        val unresolvedOnly: Boolean = false,
        private val _foundIssues: Iterable<Issue> = listOf()
) : DelegateProvider<SearchPage>() {
    /**
     * Identity comes from the anchor issue, so reading it needs issue to be set.
     */
    override val id: String
        get() = issue!!.entity.toIdString()
    val foundIssues: Iterable<Issue> by readOnlyDelegate { _foundIssues }
}
