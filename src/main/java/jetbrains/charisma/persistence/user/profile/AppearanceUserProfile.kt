/*
 * Exposes a user's appearance settings as a resource entity by wrapping an API-level appearance
 * profile and forwarding each declared property to it through delegateTo. A caller either passes
 * the wrapped profile to the secondary constructor or assigns profile after using the no-argument
 * one, and this must happen before any property, getUser or canUpdate is read. The id is fixed, so
 * every instance reports the same identifier whichever user it belongs to. Writes arrive through
 * updateFrom, which hands another instance of this class to a three-argument updateFrom inside
 * processChanges, while canUpdate lets the profile's owner update it in addition to whatever the
 * parent rule allows.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.util.delegateTo

open class AppearanceUserProfile() : DelegateProvider<AppearanceUserProfile>(), SecuredUserProfile {
    /**
     * A constant rather than a per-user key, so instances for two different users share this id;
     * which user a profile belongs to is told only through getUser.
     */
    override val id: String
        get() = "appearanceProfile"

    @JsonIgnore
    lateinit var profile: jetbrains.youtrack.api.user.AppearanceUserProfile

    /**
     * Wraps an existing API profile in one step, so the instance is usable at once without a
     * separate assignment.
     */
    constructor(profile: jetbrains.youtrack.api.user.AppearanceUserProfile) : this() {
        this.profile = profile
    }

    override fun isAccessible(): Boolean = isProfileAccessible()

    // Each property reads and writes through to the wrapped profile.
    var uiTheme: String by delegateTo { profile::uiTheme }

    var exceptionsExpanded: Boolean by delegateTo { profile::isExceptionsExpanded }

    var showPropertiesOnTheLeft: Boolean by delegateTo { profile::isShowPropertiesOnTheLeft }

    var naturalCommentsOrder: Boolean by delegateTo { profile::isNaturalCommentsOrder }

    var showCommentsInActivityStream: Boolean
            by delegateTo { profile::isShowCommentsInActivityStream }

    var showVcsChangesInActivityStream: Boolean
            by delegateTo { profile::isShowVcsChangesInActivityStream }

    var showWorkItemsInActivityStream: Boolean
            by delegateTo { profile::isShowWorkItemsInActivityStream }

    var showHistoryInActivityStream: Boolean
            by delegateTo { profile::isShowHistoryInActivityStream }

    var showReviewsInActivityStream: Boolean
            by delegateTo { profile::isShowReviewsInActivityStream }

    var showLinksUnderDescription: Boolean
            by delegateTo { profile::isShowLinksUnderDescription }

    var expandChangesInActivityStream: Boolean
            by delegateTo { profile::isExpandChangesInActivityStream }

    var showSimilarIssues: Boolean by delegateTo { profile::isShowSimilarIssues }

    var distractionFreeMode: Boolean by delegateTo { profile::isDistractionFreeMode }

    var linksPanelExpanded: Boolean by delegateTo { profile::isLinksPanelExpanded }

    var useAbsoluteDates: Boolean by delegateTo { profile::isUseAbsoluteDates }

    var firstDayOfWeek: Int by delegateTo { profile::firstDayOfWeek }

    var showTooltips: Boolean by delegateTo { profile::showTooltips }

    var useSimplifiedUI: Boolean by delegateTo { profile::useSimplifiedUI }

    var uiPickerSeen: Boolean by delegateTo { profile::uiPickerSeen }

    var useMarkdownEditor: Boolean by delegateTo { profile::useMarkdownEditor }

    var showToolbar: Boolean by delegateTo { profile::showToolbar }

    var showInlineEditorToolbar: Boolean by delegateTo { profile::showInlineEditorToolbar }

    var showQuickView: Boolean by delegateTo { profile::showQuickView }

    var lastUsedColor: String by delegateTo { profile::lastUsedColor }

    var liteUiFilters: List<String> by delegateTo { profile::liteUiFilters }

    var quickViewColumns: List<String>  by delegateTo { profile::quickViewColumns }

    var nonQuickViewColumns: List<String>  by delegateTo { profile::nonQuickViewColumns }

    var knowledgeBaseSidebarWidth: Int by delegateTo { profile::knowledgeBaseSidebarWidth }

    var issueListSidebarWidth: Int by delegateTo { profile::issueListSidebarWidth }

    var quickViewWidth: Int by delegateTo { profile::quickViewWidth }

    var showKnowledgeBaseSidebar: Boolean by delegateTo { profile::showKnowledgeBaseSidebar }

    var attachmentsCollapsed: Boolean by delegateTo { profile::attachmentsCollapsed }

    var useSummaryInIssueLinks: Boolean by delegateTo { profile::useSummaryInIssueLinks }

    var openCwOnTyping: Boolean by delegateTo { profile::openCwOnTyping }

    var sivSidebarWidth: Int by delegateTo { profile::sivSidebarWidth }

    var quickViewSidebarWidth: Int by delegateTo { profile::quickViewSidebarWidth }

    var modalSidebarWidth: Int by delegateTo { profile::modalSidebarWidth }

    var showSidebarResizerTip: Boolean by delegateTo { profile::showSidebarResizerTip }

    var compactMode: Boolean by delegateTo { profile::compactMode }

    var recognizedTextSidebarExpanded: Boolean
            by delegateTo { profile::recognizedTextSidebarExpanded }

    var issuesTableViewMode: Boolean by delegateTo { profile::issuesTableViewMode }

    var sidebarQuickViewMode: Boolean by delegateTo { profile::sidebarQuickViewMode }

    var attachmentsSorting: String by delegateTo { profile::attachmentsSorting }

    var hideEmbeddedAttachments: Boolean by delegateTo { profile::hideEmbeddedAttachments }

    var hideCommentAttachments: Boolean by delegateTo { profile::hideCommentAttachments }

    var attachmentsListLayout: Boolean by delegateTo { profile::attachmentsListLayout }

    var expandNavigation: Boolean by delegateTo { profile::expandNavigation }

    @JsonIgnore
    override fun getUser(): XdUser {
        return profile.user
    }

    /**
     * The cast assumes the incoming entity is this same class; any other Entity type raises
     * ClassCastException when the block passed to processChanges runs.
     */
    override fun updateFrom(that: Entity) {
        processChanges {
            // The trailing lambda ignores both of its arguments, so nothing extra happens per
            // change here beyond what the three-argument updateFrom does itself.
            updateFrom(that as AppearanceUserProfile, false) { _, _ -> }
        }
    }

    /**
     * The owner check comes first and short-circuits, so super.canUpdate is not consulted for the
     * logged-in owner; for example, user A editing A's profile passes at once, while user B
     * editing A's profile falls back to the parent rule.
     */
    override fun canUpdate(): Boolean = getUser() == loggedInUser || super.canUpdate()
}
