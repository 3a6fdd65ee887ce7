/*
 * Exposes a user's issue-list preferences as a resource whose properties read and write through
 * delegates into a stored profile. The stored profile must be assigned, by the secondary
 * constructor or directly, before any delegated property is read. Updates from an incoming entity
 * go through the delegate provider's updateFrom inside processChanges, and access is decided by
 * isProfileAccessible.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.filterFieldAwareCollection
import jetbrains.charisma.user.visibleFieldsProvider
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.util.delegateTo

open class IssuesListUserProfile() : DelegateProvider<IssuesListUserProfile>(), SecuredUserProfile {
    /**
     * Reading any delegated property before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    @JsonIgnore lateinit var profile: jetbrains.youtrack.api.user.IssuesListUserProfile

    // The stored profile is resolved lazily, as it is only assigned after construction
    private val projectsExpandedDelegate = delegateTo { profile::isProjectsExpanded }
    private val tagsExpandedDelegate = delegateTo { profile::isTagsExpanded }
    private val savedSearchesExpandedDelegate = delegateTo { profile::isSavedSearchesExpanded }
    private val showSidebarDelegate = delegateTo { profile::isShowSidebar }
    private val unresolvedIssuesOnlyDelegate = delegateTo { profile::unresolvedIssuesOnly }
    private val queryModeDelegate = delegateTo { profile::queryMode }
    // The view settings are kept in the profile itself and updated in place
    private val issueListViewDelegate = editableDelegate { IssueListView(profile) }
    /**
     * Entries that wrap maps to null are dropped, so this list can be shorter than the stored
     * visible fields.
     */
    private val visibleFieldsDelegate = readOnlyDelegate { profile.visibleFields.mapNotNull { filterFieldAwareCollection.wrap(it) } }
            .resource(VisibleFieldsResourceFactory)
    /**
     * Unlike the bound references above, this passes an explicit getter and setter, and the
     * trailing lambda supplies the profile they act on.
     */
    private val sortTextByRelevanceDelegate = delegateTo(jetbrains.youtrack.api.user.IssuesListUserProfile::isSortTextByRelevance, { p: jetbrains.youtrack.api.user.IssuesListUserProfile, v: Boolean -> p.isSortTextByRelevance = v })
    { profile }

    constructor(profile: jetbrains.youtrack.api.user.IssuesListUserProfile) : this() {
        this.profile = profile
    }

    var projectsExpanded: Boolean by projectsExpandedDelegate
    var tagsExpanded: Boolean by tagsExpandedDelegate
    var savedSearchesExpanded: Boolean by savedSearchesExpandedDelegate
    var showSidebar: Boolean by showSidebarDelegate
    var unresolvedIssuesOnly: Boolean by unresolvedIssuesOnlyDelegate
    var queryMode: Boolean by queryModeDelegate
    val issueListView: IssueListView by issueListViewDelegate
    /**
     * Has no delegate, so it is recomputed from the profile's user on every read.
     */
    open val priorityVisible: Boolean
        get() = visibleFieldsProvider.isPriorityVisible(getUser())
    open val visibleFields: List<FilterField> by visibleFieldsDelegate
    var sortTextByRelevance: Boolean by sortTextByRelevanceDelegate

    /**
     * Fixed value, identical for every user's profile.
     */
    override val id: String get() = "issuesListProfile"

    @JsonIgnore
    override fun getUser(): XdUser {
        return profile.user
    }

    override fun updateFrom(that: Entity) {
        // The delegate-driven copy of changed properties runs wrapped in processChanges rather
        // than directly.
        processChanges { super<DelegateProvider>.updateFrom(that) }
    }

    override fun isAccessible(): Boolean {
        return isProfileAccessible()
    }
}
