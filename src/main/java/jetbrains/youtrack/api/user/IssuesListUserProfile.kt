/*
 * Per-user issue list settings: view mode, sidebar sections, unresolved-only filter, detail level,
 * query mode, relevance sorting and visible fields.
 */
package jetbrains.youtrack.api.user

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

interface IssuesListUserProfile {
    val user: XdUser

    var isIssueListTreeView: Boolean
    var isShowSidebar: Boolean
    var isProjectsExpanded: Boolean
    var isSavedSearchesExpanded: Boolean
    var isTagsExpanded: Boolean
    var unresolvedIssuesOnly: Boolean
    var issueListDetailLevel: Int
    var queryMode: Boolean
    var isSortTextByRelevance: Boolean

    /**
     * Read-only, and changed one field at a time through setFieldVisible.
     */
    val visibleFields: Iterable<IField>

    fun setFieldVisible(field: IField, visible: Boolean)
}
