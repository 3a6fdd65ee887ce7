/*
 * Exposes one user's appearance settings by reading and writing fields of that user's stored
 * profile entity, so each setter changes persisted state directly and this class caches no values.
 * Most properties pass values through unchanged. Some invert a negatively named stored flag, some
 * fill a null field with a default at read time, and three lists are kept as one comma-joined
 * string. Defaults are never written back, so a field left null keeps following its fallback, such
 * as the application-wide first day of the week or a width tied to the simplified-UI flag. Setting
 * useSimplifiedUI also marks the UI picker as seen.
 */
package jetbrains.charisma.user

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.user.AppearanceUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile

/**
 * Wraps the given user, and every property reads and writes that user's profile rather than any
 * shared state.
 */
class PersistentAppearanceUserProfile(override val user: XdUser) : AppearanceUserProfile {
    /**
     * The profile entity is fetched once when the object is built, and every property below works
     * on that same entity.
     */
    private val profile = user.profile

    /**
     * Stored as the negative flag exceptionsCollapsed, so both getter and setter invert: setting
     * expanded to true stores false, and a stored false reads as expanded.
     */
    override var isExceptionsExpanded: Boolean
        get() = !profile.exceptionsCollapsed
        set(isExceptionsExpanded) {
            profile.exceptionsCollapsed = !isExceptionsExpanded
        }

    override var isShowSimilarIssues: Boolean
        get() = !profile.hideSimilarIssues
        set(isShowSimilarIssues) {
            profile.hideSimilarIssues = !isShowSimilarIssues
        }

    override var isShowPropertiesOnTheLeft: Boolean
        get() = profile.propertiesOnTheLeft
        set(isShowPropertiesOnTheLeft) {
            profile.propertiesOnTheLeft = isShowPropertiesOnTheLeft
        }

    override var isShowReviewsInActivityStream: Boolean
        get() = profile.showReviewsInActivityStream
        set(isShowReviewsInActivityStream) {
            profile.showReviewsInActivityStream = isShowReviewsInActivityStream
        }

    override var isShowVcsChangesInActivityStream: Boolean
        get() = profile.showVcsChangesInActivityStream
        set(isShowVcsChangesInActivityStream) {
            profile.showVcsChangesInActivityStream = isShowVcsChangesInActivityStream
        }

    override var isShowWorkItemsInActivityStream: Boolean
        get() = profile.showWorkItemsInActivityStream
        set(isShowWorkItemsInActivityStream) {
            profile.showWorkItemsInActivityStream = isShowWorkItemsInActivityStream
        }

    override var isShowCommentsInActivityStream: Boolean
        get() = profile.showCommentsInActivityStream
        set(isShowCommentsInActivityStream) {
            profile.showCommentsInActivityStream = isShowCommentsInActivityStream
        }

    override var isShowHistoryInActivityStream: Boolean
        get() = profile.showHistoryInActivityStream
        set(isShowHistoryInActivityStream) {
            profile.showHistoryInActivityStream = isShowHistoryInActivityStream
        }

    override var isExpandChangesInActivityStream: Boolean
        get() = profile.expandChangesInActivityStream
        set(isExpandChangesInActivityStream) {
            profile.expandChangesInActivityStream = isExpandChangesInActivityStream
        }

    override var isNaturalCommentsOrder: Boolean
        get() = profile.naturalCommentsOrder
        set(isNaturalCommentsOrder) {
            profile.naturalCommentsOrder = isNaturalCommentsOrder
        }

    /**
     * A null theme reads as an empty string; the setter stores the value as given, so an empty
     * string written here is stored as empty, not as null.
     */
    override var uiTheme: String
        get() = profile.uiTheme ?: ""
        set(uiTheme) {
            profile.uiTheme = uiTheme
        }

    override var isDistractionFreeMode: Boolean
        get() = profile.distractionFreeMode
        set(isDistractionFreeMode) {
            profile.distractionFreeMode = isDistractionFreeMode
        }

    override var isLinksPanelExpanded: Boolean
        get() = profile.linksPanelExpanded
        set(isLinksPanelExpanded) {
            profile.linksPanelExpanded = isLinksPanelExpanded
        }

    override var isUseAbsoluteDates: Boolean
        get() = profile.useAbsoluteDates
        set(isUseAbsoluteDates) {
            profile.useAbsoluteDates = isUseAbsoluteDates
        }

    /**
     * A null field falls back to the application's default on every read, and that default is not
     * copied into the profile. A user who never chose a day therefore follows later changes to the
     * default, and once a day is set the stored value wins.
     */
    override var firstDayOfWeek: Int
        get() = profile.firstDayOfWeek ?: (xdApplicationMetaData.defaultFirstDayOfWeek)
        set(firstDayOfWeek) {
            profile.firstDayOfWeek = firstDayOfWeek
        }

    override var isShowLinksUnderDescription: Boolean
        get() = profile.showLinksUnderDescription
        set(showLinksUnderDescription) {
            profile.showLinksUnderDescription = showLinksUnderDescription
        }

    override var showTooltips: Boolean
        get() = profile.showTooltips
        set(showTooltips) {
            profile.showTooltips = showTooltips
        }

    override var useSimplifiedUI: Boolean
        get() = profile.useSimplifiedUI
        set(useSimplifiedUI) {
            profile.useSimplifiedUI = useSimplifiedUI
            // Choosing either UI counts as having seen the picker, so this flag becomes true even
            // when useSimplifiedUI is set to false; only a direct write to uiPickerSeen can clear
            // it again.
            profile.uiPickerSeen = true
        }

    override var uiPickerSeen: Boolean
        get() = profile.uiPickerSeen
        set(uiPickerSeen) {
            profile.uiPickerSeen = uiPickerSeen
        }

    override var useMarkdownEditor: Boolean
        get() = profile.useMarkdownEditor
        set(useMarkdownEditor) {
            profile.useMarkdownEditor = useMarkdownEditor
        }

    override var showToolbar: Boolean
        get() = profile.showToolbar
        set(showToolbar) {
            profile.showToolbar = showToolbar
        }

    override var showInlineEditorToolbar: Boolean
        get() = profile.showInlineEditorToolbar
        set(showInlineEditorToolbar) {
            profile.showInlineEditorToolbar = showInlineEditorToolbar
        }

    override var showQuickView: Boolean
        get() = profile.showQuickView
        set(showQuickView) {
            profile.showQuickView = showQuickView
        }

    override var lastUsedColor: String
        get() = profile.lastUsedColor
        set(lastUsedColor) {
            profile.lastUsedColor = lastUsedColor
        }

    /**
     * Kept as one comma-joined string. For example, ["open","mine"] is stored as "open,mine" and
     * splits back into the same two entries. An empty list is stored as "", which takeIf turns
     * into null, so it reads back as an empty list rather than [""]. Lists round-trip only when no
     * entry contains a comma, since such an entry would come back as several.
     */
    override var liteUiFilters: List<String>
        get() = profile.liteUiFilters?.takeIf { it.isNotEmpty() }?.split(",") ?: listOf<String>()
        set(filters) {
            profile.liteUiFilters = filters.joinToString(",")
        }

    /**
     * Uses the same comma-joined encoding and empty-string handling as liteUiFilters.
     */
    override var quickViewColumns: List<String>
        get() = profile.quickViewColumns?.takeIf { it.isNotEmpty() }?.split(",") ?: listOf<String>()
        set(columns) {
            profile.quickViewColumns = columns.joinToString(",")
        }

    override var nonQuickViewColumns: List<String>
        get() = profile.nonQuickViewColumns?.takeIf { it.isNotEmpty() }?.split(",") ?: listOf<String>()
        set(columns) {
            profile.nonQuickViewColumns = columns.joinToString(",")
        }

    /**
     * Widths here and in the next two properties are stored and returned as is, with no fallback
     * or range check.
     */
    override var knowledgeBaseSidebarWidth: Int
        get() = profile.knowledgeBaseSidebarWidth
        set(knowledgeBaseSidebarWidth) {
            profile.knowledgeBaseSidebarWidth = knowledgeBaseSidebarWidth
        }

    override var issueListSidebarWidth: Int
        get() = profile.issueListSidebarWidth
        set(issueListSidebarWidth) {
            profile.issueListSidebarWidth = issueListSidebarWidth
        }

    override var quickViewWidth: Int
        get() = profile.quickViewWidth
        set(quickViewWidth) {
            profile.quickViewWidth = quickViewWidth
        }

    override var showKnowledgeBaseSidebar: Boolean
        get() = profile.showKnowledgeBaseSidebar
        set(showKnowledgeBaseSidebar) {
            profile.showKnowledgeBaseSidebar = showKnowledgeBaseSidebar
        }

    override var attachmentsCollapsed: Boolean
        get() = profile.attachmentsCollapsed
        set(attachmentsCollapsed) {
            profile.attachmentsCollapsed = attachmentsCollapsed
        }

    /**
     * Inverted like isExceptionsExpanded: setting true stores disableSummaryInIssueLinks as false.
     */
    override var useSummaryInIssueLinks: Boolean
        get() = !profile.disableSummaryInIssueLinks
        set(useSummaryInIssueLinks) {
            profile.disableSummaryInIssueLinks = !useSummaryInIssueLinks
        }

    /**
     * Also inverted: setting true stores doNotOpenCwOnTyping as false.
     */
    override var openCwOnTyping: Boolean
        get() = !profile.doNotOpenCwOnTyping
        set(openCwOnTyping) {
            profile.doNotOpenCwOnTyping = !openCwOnTyping
        }

    /**
     * With no stored width, the default depends on useSimplifiedUI at read time: 240 when it is
     * true, 300 otherwise. Switching UI therefore changes the reported width until a width is set
     * explicitly. The modal and quick-view sidebar widths below follow the same rule.
     */
    override var sivSidebarWidth: Int
        get() = profile.sivSidebarWidth ?: (if (profile.useSimplifiedUI) 240 else 300)
        set(sivSidebarWidth) {
            profile.sivSidebarWidth = sivSidebarWidth
        }

    override var modalSidebarWidth: Int
        get() = profile.modalSidebarWidth ?: (if (profile.useSimplifiedUI) 240 else 300)
        set(modalSidebarWidth) {
            profile.modalSidebarWidth = modalSidebarWidth
        }

    override var quickViewSidebarWidth: Int
        get() = profile.quickViewSidebarWidth ?: (if (profile.useSimplifiedUI) 240 else 300)
        set(quickViewSidebarWidth) {
            profile.quickViewSidebarWidth = quickViewSidebarWidth
        }

    /**
     * Inverted hide flag: setting true stores hideSidebarResizerTip as false.
     */
    override var showSidebarResizerTip: Boolean
        get() = !profile.hideSidebarResizerTip
        set(showSidebarResizerTip) {
            profile.hideSidebarResizerTip = !showSidebarResizerTip
        }

    override var compactMode: Boolean
        get() = profile.compactMode
        set(compactMode) {
            profile.compactMode = compactMode
        }

    override var recognizedTextSidebarExpanded: Boolean
        get() = profile.recognizedTextSidebarExpanded
        set(expanded) { profile.recognizedTextSidebarExpanded = expanded }

    override var issuesTableViewMode: Boolean
        get() = profile.issuesTableViewMode
        set(issuesTableViewMode) {
            profile.issuesTableViewMode = issuesTableViewMode
        }

    override var sidebarQuickViewMode: Boolean
        get() = profile.sidebarQuickViewMode
        set(sidebarQuickViewMode) {
            profile.sidebarQuickViewMode = sidebarQuickViewMode
        }

    /**
     * A null field reads as "default"; that fallback is not stored, so the field stays null until
     * it is set.
     */
    override var attachmentsSorting: String
        get() = profile.attachmentsSorting ?: "default"
        set(attachmentsSorting) {
            profile.attachmentsSorting = attachmentsSorting
        }

    override var hideEmbeddedAttachments: Boolean
        get() = profile.hideEmbeddedAttachments
        set(hideEmbeddedAttachments) {
            profile.hideEmbeddedAttachments = hideEmbeddedAttachments
        }

    override var hideCommentAttachments: Boolean
        get() = profile.hideCommentAttachments
        set(hideCommentAttachments) {
            profile.hideCommentAttachments = hideCommentAttachments
        }

    override var attachmentsListLayout: Boolean
        get() = profile.attachmentsListLayout
        set(attachmentsListLayout) {
            profile.attachmentsListLayout = attachmentsListLayout
        }

    override var expandNavigation: Boolean
        get() = profile.expandNavigation
        set(expandNavigation) {
            profile.expandNavigation = expandNavigation
        }
}
