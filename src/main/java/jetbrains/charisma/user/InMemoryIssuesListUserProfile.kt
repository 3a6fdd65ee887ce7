/*
 * Keeps the guest's issue-list settings in memory as `@Volatile` fields with defaults. The detail
 * level starts at `XdDetailLevel.PROPERTIES.ord`. Visible fields are fetched from
 * `visibleFieldsProvider` for the guest user on every read. Relevance sorting always reads false
 * and silently discards writes, unlike the general profile's setters, which throw.
 */
package jetbrains.charisma.user

import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.user.IssuesListUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel

class InMemoryIssuesListUserProfile : IssuesListUserProfile {
    @Volatile
    override var isIssueListTreeView: Boolean = false
    @Volatile
    override var isShowSidebar: Boolean = false
    @Volatile
    override var isProjectsExpanded: Boolean = false
    @Volatile
    override var isSavedSearchesExpanded: Boolean = false
    @Volatile
    override var isTagsExpanded: Boolean = false
    @Volatile
    override var unresolvedIssuesOnly: Boolean = false
    /**
     * Stores the ordinal as an `Int` rather than the `XdDetailLevel` itself.
     */
    @Volatile
    override var issueListDetailLevel: Int = XdDetailLevel.PROPERTIES.ord
    @Volatile
    override var queryMode: Boolean = false


    override val user: XdUser get() = userService.guest

    override fun setFieldVisible(field: IField, visible: Boolean) {

    }

    /**
     * Computed on each access for `user`, which is the guest, so nothing is cached here.
     */
    override val visibleFields: Iterable<IField> get() = visibleFieldsProvider.getVisibleFields(user)

    /**
     * Always false, and an assignment is accepted but has no effect.
     */
    override var isSortTextByRelevance: Boolean
        get() = false
        set(sortTextByRelevance) {}
}
