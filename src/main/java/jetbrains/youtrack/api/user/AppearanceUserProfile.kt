/*
 * Per-user display settings, read and written as plain properties. They hold flags for which
 * panels, toolbars, tips and editors show, integer widths of resizable sidebars and panes, and
 * lists of column or filter names. The interface extends DisplayUserProfile and leaves storage to
 * implementations.
 */
package jetbrains.youtrack.api.user

import jetbrains.charisma.plugin.DisplayUserProfile

/**
 * How the user wants the application to look and behave.
 */
interface AppearanceUserProfile : DisplayUserProfile {
    var isShowHistoryInActivityStream: Boolean
    var useSimplifiedUI: Boolean
    var uiPickerSeen: Boolean
    var useMarkdownEditor: Boolean
    var showToolbar: Boolean
    var showInlineEditorToolbar: Boolean
    var showQuickView: Boolean
    var lastUsedColor: String
    /**
     * Lists of names, each replaced as a whole list when set.
     */
    var liteUiFilters: List<String>
    var quickViewColumns: List<String>
    var nonQuickViewColumns: List<String>
    var knowledgeBaseSidebarWidth: Int
    var issueListSidebarWidth: Int
    var quickViewWidth: Int
    var showKnowledgeBaseSidebar: Boolean
    var attachmentsCollapsed: Boolean
    var useSummaryInIssueLinks: Boolean
    var openCwOnTyping: Boolean
    var sivSidebarWidth: Int
    var quickViewSidebarWidth: Int
    var modalSidebarWidth: Int
    var compactMode: Boolean
    var recognizedTextSidebarExpanded: Boolean
    var issuesTableViewMode: Boolean
    var sidebarQuickViewMode: Boolean
    var expandNavigation: Boolean
    var showSidebarResizerTip: Boolean
    /**
     * The attachment sort order, held as a string; the accepted values are not fixed by this
     * interface.
     */
    var attachmentsSorting: String
    var hideEmbeddedAttachments: Boolean
    var hideCommentAttachments: Boolean
    var attachmentsListLayout: Boolean
}
