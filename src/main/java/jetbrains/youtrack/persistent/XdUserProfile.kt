/*
 * Defines the persisted per-user profile entity that holds UI, notification, feed and tip
 * preferences, with links to its user, an issue folder, the last created issue, muted issues,
 * child property entities and collapsed widgets. Creating a profile through the companion's new
 * applies a fixed set of defaults before the caller's own initializer runs. Before each flush the
 * entity checks that the first day of week is either unset or in range. getRelatedProjects picks
 * the projects to offer the user: from the folder, then the last created issue, then the user's
 * permissions.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList

open class XdUserProfile(entity: Entity) : XdEntity(entity) {
    /**
     * Companion entity type used to create and query profiles; its constants and doInit supply the
     * starting values for new profiles.
     */
    companion object : XdNaturalEntityType<XdUserProfile>("UserProfile", TransientStoreContainer) {
        /**
         * Pixel-free integer defaults: 200 goes to both the knowledge base and issue list sidebar
         * widths, 0 to the quick view width.
         */
        const val DEFAULT_SIDEBAR_WIDTH = 200
        const val DEFAULT_PREVIEW_WIDTH = 0

        /**
         * Defaults are applied before the caller's block, so the caller wins on any property it
         * sets; for example new { uiTheme = "dark" } ends with uiTheme "dark", not "system".
         */
        override fun new(init: XdUserProfile.() -> Unit): XdUserProfile {
            return super.new {
                doInit(this)
                init()
            }
        }

        // Default settings for a freshly created profile
        fun doInit(profile: XdUserProfile) = with(profile) {
            savedSearchesExpanded = false
            tagsExpanded = false
            distractionFreeMode = false
            showCommentsInActivityStream = true
            naturalCommentsOrder = true
            uiTheme = "system"
            linksPanelExpanded = true
            showLinksUnderDescription = true
            showTooltips = true
            doAutoWatchOnCreate = true
            doAutoWatchOnFieldSet = true
            showToolbar = true
            showInlineEditorToolbar = true
            showQuickView = true
            // lastUsedColor is a required string property, so setting it here lets profiles made
            // through new pass the required-value check even when the caller leaves it alone.
            lastUsedColor = "default"
            knowledgeBaseSidebarWidth = DEFAULT_SIDEBAR_WIDTH
            quickViewWidth = DEFAULT_PREVIEW_WIDTH
            issueListSidebarWidth = DEFAULT_SIDEBAR_WIDTH
            showKnowledgeBaseSidebar = true
            doNotOpenCwOnTyping = false
            recognizedTextSidebarExpanded = false
            hideEmbeddedAttachments = true
            hideCommentAttachments = true;
        }
    }

    /**
     * Required link to exactly one user; getRelatedProjects passes it to the permission lookups.
     */
    var user by xdLink1(XdUser, onDelete = OnDeletePolicy.CASCADE)
    /**
     * Optional folder whose projects are the first choice in getRelatedProjects.
     */
    var filterFolder by xdLink0_1(XdIssueFolder, onDelete = OnDeletePolicy.CLEAR)
    /**
     * Optional last created issue whose project is the second choice in getRelatedProjects.
     */
    var lastCreated by xdLink0_1(XdIssue, onDelete = OnDeletePolicy.CLEAR)

    var notifyMeOnMychanges by xdBooleanProp()
    var disableEmailNotifications by xdBooleanProp()
    var disableMentionNotifications by xdBooleanProp()
    var enableDuplicateClusterNotifications by xdBooleanProp()
    var plainTextEmails by xdBooleanProp()
    var disableTrackingOnlineStatus by xdBooleanProp()

    var projectsExpanded by xdBooleanProp()
    var savedSearchesExpanded by xdBooleanProp()
    var issueListTreeView by xdBooleanProp()
    var tagsExpanded by xdBooleanProp()

    var notAutoWatchOnComment by xdBooleanProp()
    var notAutoWatchOnVote by xdBooleanProp()
    var doAutoWatchOnUpdate by xdBooleanProp()
    var doAutoWatchOnCreate by xdBooleanProp()
    var doAutoWatchOnFieldSet by xdBooleanProp()
    var exceptionsCollapsed by xdBooleanProp()
    var disableSilentApplySuggest by xdBooleanProp()
    var hideSimilarIssues by xdBooleanProp()
    var propertiesOnTheLeft by xdBooleanProp()
    var sidebarHidden by xdBooleanProp()

    var distractionFreeMode by xdBooleanProp()
    var naturalCommentsOrder by xdBooleanProp()
    var showCommentsInActivityStream by xdBooleanProp()
    var showWorkItemsInActivityStream by xdBooleanProp()
    var showVcsChangesInActivityStream by xdBooleanProp()
    var showHistoryInActivityStream by xdBooleanProp()
    var showReviewsInActivityStream by xdBooleanProp()
    var showLinksUnderDescription by xdBooleanProp()
    var expandChangesInActivityStream by xdBooleanProp()
    var uiTheme by xdStringProp()
    var locale by xdStringProp()
    var linksPanelExpanded by xdBooleanProp()
    var useAbsoluteDates by xdBooleanProp()
    var disableMailboxIntegrationNotifications by xdBooleanProp()

    var emailBlocked by xdBooleanProp()
    var emailBlockReason by xdStringProp()

    /* Feed data */
    var lastOpenedReactionsFeed by xdLongProp()
    var lastOpenedSubscriptionFeed by xdLongProp()
    var lastOpenedWhatsNewFeed by xdLongProp()
    var lastOpenedVersionDeployFeed by xdLongProp()
    var lastOpenedSystemFeed by xdLongProp()
    var disabledDirectFeed by xdBooleanProp()
    var disabledSubscriptionFeed by xdBooleanProp()
    var disabledSystemFeed by xdBooleanProp()

    var showTooltips by xdBooleanProp()
    var unresolvedIssuesOnly by xdBooleanProp()
    var useSimplifiedUI by xdBooleanProp()
    var uiPickerSeen by xdBooleanProp()
    var showUnreadOnly by xdBooleanProp()
    var showSystem by xdBooleanProp()
    var useMarkdownEditor by xdBooleanProp()
    var showToolbar by xdBooleanProp()
    var showInlineEditorToolbar by xdBooleanProp()
    var showQuickView by xdBooleanProp()
    /**
     * Unlike the other strings this one must hold a value before the entity can be saved.
     */
    var lastUsedColor by xdRequiredStringProp()
    var liteUiFilters by xdStringProp()
    var quickViewColumns by xdStringProp()
    var issueQueryMode by xdBooleanProp()
    var disableSpellChecker by xdBooleanProp()

    var ticketFilters by xdStringProp()
    var quickViewTicketColumns by xdStringProp()
    var nonQuickViewTicketColumns by xdStringProp()

    var articleFilters by xdStringProp()
    var articlesQueryMode by xdBooleanProp()

    var nonQuickViewColumns by xdStringProp()

    var commentSignature by xdStringProp()

    /**
     * Non-null integer widths seeded by doInit, while the later sidebar widths are nullable and
     * stay unset on a new profile.
     */
    var knowledgeBaseSidebarWidth by xdIntProp()
    var issueListSidebarWidth by xdIntProp()
    var quickViewWidth by xdIntProp()
    var showKnowledgeBaseSidebar by xdBooleanProp()
    var attachmentsCollapsed by xdBooleanProp()
    var disableSummaryInIssueLinks by xdBooleanProp()
    var doNotOpenCwOnTyping by xdBooleanProp()

    val mutedThreads by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR)
    /**
     * Child entities owned by this profile through their profile link.
     */
    val properties by xdChildren0_N(XdUserProfileProperty::profile)

    var timezoneId by xdStringProp()
    var dateFieldFormatName by xdStringProp()
    /**
     * Nullable so that no preference can be stored; when set, beforeFlush accepts only 0 through
     * 6.
     */
    var firstDayOfWeek by xdNullableIntProp()
    var sortByRelevance by xdBooleanProp()
    var sivSidebarWidth by xdNullableIntProp()
    var quickViewSidebarWidth by xdNullableIntProp()
    var modalSidebarWidth by xdNullableIntProp()
    var compactMode by xdBooleanProp()
    var expandNavigation by xdBooleanProp()
    var hideSidebarResizerTip by xdBooleanProp()

    var aiPromoShown by xdBooleanProp()
    var inlineCommentPromoShown by xdBooleanProp()
    var textRecognitionPromoShown by xdBooleanProp()
    var aiTipsShown by xdBooleanProp()
    var surveyShown by xdBooleanProp()
    var textRecognitionTipsShown by xdBooleanProp()
    var commandWindowTipShown by xdBooleanProp()
    var changeRuleTypeTipShown by xdBooleanProp()
    var resolvedCommentsTipShown by xdBooleanProp()
    var articlesFullWidthViewTipShown by xdBooleanProp()
    var helpdeskPinnedCommentsTipShown by xdBooleanProp()
    var aiWritingAssistantPromoShown by xdBooleanProp()
    var recognizedTextSidebarExpanded by xdBooleanProp()
    var appsProjectTabTipShown by xdBooleanProp()

    var issuesTableViewMode by xdBooleanProp()
    var sidebarQuickViewMode by xdBooleanProp()

    var attachmentsSorting by xdStringProp()
    var hideEmbeddedAttachments by xdBooleanProp()
    var hideCommentAttachments by xdBooleanProp()
    var attachmentsListLayout by xdBooleanProp()

    /**
     * Two-sided link paired with XdWidget::collapsedInProfiles, so each widget side lists the
     * profiles it is collapsed in.
     */
    val collapsedWidgets: XdMutableQuery<XdWidget> by xdLink0_N(XdWidget::collapsedInProfiles, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Runs just before the transaction writes this entity; throwing here stops the flush. A null
     * value passes, 0 and 6 pass, while -1 or 7 raise a constraint error carrying a localized
     * message and this entity.
     */
    override fun beforeFlush() {
        val fdw = firstDayOfWeek
        if (fdw != null && (fdw < 0 || fdw > 6)) {
            throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("UserProfile.Incorrect_value_for_first_day_of_week"), entity))
        }
    }

    /**
     * Returns at most what the first matching source yields, checked in this order: non-empty
     * folder projects, the last created issue's project, then one project chosen from the user's
     * permissions.
     */
    fun getRelatedProjects(): List<XdProject> {
        // A missing folder gives null here, which sends control on to the next branch just like a
        // folder with no projects.
        val profileProjects = filterFolder?.queryProjects
        return when {
            // All projects of the folder are returned, so this is the only branch that can yield
            // more than one.
            profileProjects != null && profileProjects.isNotEmpty() -> {
                profileProjects.toList()
            }
            lastCreated != null -> {
                // Wraps the single project of the last created issue.
                listOf(lastCreated!!.project)
            }
            else -> {
                // Looks first for projects where the user holds UPDATE_PROJECT; the set is
                // unordered, so which one is picked below is not fixed by this code.
                val projects = security.getProjectsUnordered(user, Permission.UPDATE_PROJECT, false)
                if (projects.isEmpty()) {
                    val projectsAll = security.getProjectsUnordered(user, Permission.READ_ISSUE, false)
                    // Falls back to readable projects only when there is exactly one; for example
                    // with no updatable projects and three readable ones the result is empty.
                    if (projectsAll.size == 1) {
                        listOf(projectsAll.iterator().next())
                    } else {
                        emptyList()
                    }
                } else {
                    // Any one updatable project is returned, even when the user can update
                    // several.
                    listOf(projects.iterator().next())
                }
            }
        }
    }

}
