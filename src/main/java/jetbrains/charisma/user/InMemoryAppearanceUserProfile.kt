/*
 * Holds the guest user's appearance settings in memory only: each property is a field with a
 * default, and `user` always resolves to `userService.guest`. Fields marked `@Volatile` make a
 * write from one thread visible to readers on other threads. Some defaults come from application
 * state when the object is constructed: the metadata's first day of week, the
 * `landToLiteFeatureFlag`, and a named feature-flag bean. Kotlin runs property initializers and
 * the `init` block in textual order, so `init` sees the values declared above it and overrides
 * some of them.
 */
package jetbrains.charisma.user

import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.user.AppearanceUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

class InMemoryAppearanceUserProfile : AppearanceUserProfile {
    @Volatile
    override var isExceptionsExpanded: Boolean = false
    @Volatile
    override var isShowSimilarIssues: Boolean = false
    @Volatile
    override var isShowPropertiesOnTheLeft: Boolean = false
    @Volatile
    override var isDistractionFreeMode: Boolean = false
    @Volatile
    override var isNaturalCommentsOrder: Boolean = true
    @Volatile
    override var isShowCommentsInActivityStream: Boolean = true
    @Volatile
    override var isShowWorkItemsInActivityStream: Boolean = false
    @Volatile
    override var isShowVcsChangesInActivityStream: Boolean = false
    @Volatile
    override var isShowHistoryInActivityStream: Boolean = false
    @Volatile
    override var isShowLinksUnderDescription: Boolean = true
    @Volatile
    override var isLinksPanelExpanded: Boolean = true
    @Volatile
    override var isExpandChangesInActivityStream: Boolean = false
    @Volatile
    override var uiTheme: String = "system"
    @Volatile
    override var isUseAbsoluteDates: Boolean = false
    /**
     * Read once at construction, so later changes to the application default do not reach an
     * existing instance.
     */
    @Volatile
    override var firstDayOfWeek: Int = xdApplicationMetaData.defaultFirstDayOfWeek
    @Volatile
    override var isShowReviewsInActivityStream: Boolean = false
    @Volatile
    override var showTooltips: Boolean = false
    /**
     * Captured once at construction, and it must be initialized before `init`, which uses it to
     * pick the sidebar widths.
     */
    @Volatile
    override var useSimplifiedUI: Boolean = landToLiteFeatureFlag.isEnabled
    @Volatile
    override var uiPickerSeen: Boolean = true
    @Volatile
    override var useMarkdownEditor: Boolean = true
    @Volatile
    override var showToolbar: Boolean = true
    @Volatile
    override var showInlineEditorToolbar: Boolean = true
    @Volatile
    override var showQuickView: Boolean = true

    /**
     * Looked up on every read rather than stored.
     */
    override val user: XdUser get() = userService.guest

    @Volatile
    override var lastUsedColor: String = "default"
    @Volatile
    override var liteUiFilters: List<String> = emptyList()
    @Volatile
    override var quickViewColumns: List<String> = emptyList()
    @Volatile
    override var nonQuickViewColumns: List<String> = emptyList()
    @Volatile
    override var knowledgeBaseSidebarWidth: Int = 200
    @Volatile
    override var issueListSidebarWidth: Int = 200
    @Volatile
    override var quickViewWidth: Int = 0
    @Volatile
    override var showKnowledgeBaseSidebar: Boolean = true
    @Volatile
    override var attachmentsCollapsed: Boolean = false
    @Volatile
    override var useSummaryInIssueLinks: Boolean = false
    @Volatile
    override var openCwOnTyping: Boolean = false
    @Volatile
    override var sivSidebarWidth: Int = 0
    @Volatile
    override var quickViewSidebarWidth: Int = 0
    @Volatile
    override var modalSidebarWidth: Int = 0
    @Volatile
    override var compactMode: Boolean = false
    @Volatile
    override var recognizedTextSidebarExpanded: Boolean = false
    @Volatile
    override var issuesTableViewMode: Boolean = false
    @Volatile
    override var sidebarQuickViewMode: Boolean = false
    @Volatile
    override var expandNavigation: Boolean = false
    override var showSidebarResizerTip: Boolean = false

    /**
     * Replaces several defaults declared above, for example `openCwOnTyping` goes from false to
     * true and each sidebar width goes from 0 to a computed value.
     */
    init {
        // The bean is looked up by name, and the cast throws `ClassCastException` if that bean is
        // not a `FeatureFlag`.
        useSummaryInIssueLinks = (ServiceLocator.getBean("enableSummaryInIssueLinks") as FeatureFlag).isEnabled
        openCwOnTyping = true
        // With simplified UI on, all three widths become 240; with it off, they become 300.
        sivSidebarWidth = if (useSimplifiedUI) 240 else 300
        quickViewSidebarWidth = if (useSimplifiedUI) 240 else 300
        modalSidebarWidth = if (useSimplifiedUI) 240 else 300
        // This reads the flag again rather than using `useSimplifiedUI`, and sets compact mode to
        // the opposite of the flag's current state.
        compactMode = !landToLiteFeatureFlag.isEnabled
        expandNavigation = true
        showSidebarResizerTip = true
    }

    /**
     * Initialized after the `init` block, which does not touch these four fields.
     */
    override var attachmentsSorting: String = "default"
    override var hideEmbeddedAttachments: Boolean = true
    override var hideCommentAttachments: Boolean = true
    override var attachmentsListLayout: Boolean = false
}
