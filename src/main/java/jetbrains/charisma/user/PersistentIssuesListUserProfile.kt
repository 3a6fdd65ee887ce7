/*
 * Exposes a user's issue-list display preferences as properties, most of them mapped directly onto
 * fields of the profile entity read once at construction. The sidebar flag is stored inverted. The
 * detail level lives on the user's search request rather than the profile, and it is converted to
 * and from the level's ord. Field visibility is delegated to visibleFieldsProvider, keyed by the
 * user, for both writes and reads.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.user.IssuesListUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.persistent.searchRequest
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query

class PersistentIssuesListUserProfile(override val user: XdUser) : IssuesListUserProfile {
    private val profile = user.profile
    override var isProjectsExpanded: Boolean
        get() = profile.projectsExpanded
        set(projectsExpanded) {
            profile.projectsExpanded = projectsExpanded
        }

    override var isSavedSearchesExpanded: Boolean
        get() = profile.savedSearchesExpanded
        set(savedSearchesExpanded) {
            profile.savedSearchesExpanded = savedSearchesExpanded
        }

    override var unresolvedIssuesOnly: Boolean
        get() = profile.unresolvedIssuesOnly
        set(unresolvedIssuesOnly) {
            profile.unresolvedIssuesOnly = unresolvedIssuesOnly
        }

    override var isTagsExpanded: Boolean
        get() = profile.tagsExpanded
        set(tagsExpanded) {
            profile.tagsExpanded = tagsExpanded
        }

    /**
     * Stored as sidebarHidden, so the value is negated in both directions.
     */
    override var isShowSidebar: Boolean
        get() = !profile.sidebarHidden
        set(showSidebar) {
            profile.sidebarHidden = !showSidebar
        }

    override var isIssueListTreeView: Boolean
        get() = profile.issueListTreeView
        set(treeView) {
            profile.issueListTreeView = treeView
        }

    override var issueListDetailLevel: Int
        get() = (user.searchRequest?.detailLevel ?: XdDetailLevel.PROPERTIES).ord
        set(value) {
            // Does nothing when the user has no search request. Otherwise it assigns the first
            // XdDetailLevel whose ord equals value, so an ord that matches no level makes first()
            // fail.
            user.searchRequest?.let { it.detailLevel = XdDetailLevel.query(XdDetailLevel::ord eq value).first() }
        }

    /**
     * Visibility is kept by visibleFieldsProvider per user rather than in the profile, and
     * visibleFields reads it back from that same provider.
     */
    override fun setFieldVisible(field: IField, visible: Boolean) {
        visibleFieldsProvider.setFieldVisible(user, field, visible)
    }

    override val visibleFields: Iterable<IField>
        get() = visibleFieldsProvider.getVisibleFields(user)

    override var isSortTextByRelevance: Boolean
        get() = profile.sortByRelevance
        set(value) {
            profile.sortByRelevance = value
        }

    /**
     * Passed straight through to the profile's issueQueryMode field with no conversion.
     */
    override var queryMode: Boolean
        get() = profile.issueQueryMode
        set(queryMode) {
            profile.issueQueryMode = queryMode
        }
}
