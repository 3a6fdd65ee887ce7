/*
 * Registers the keyboard shortcuts of the common issue views as Spring beans, one per method, each
 * of type LocalizedKeyStroke. Every method builds its value with newKeyStroke, passing a dotted
 * string key and then either a named object or a trailing block that sets a name and may bind
 * keys. All beans share one type, so a consumer that injects by type alone would find many
 * candidates and must pick one by its bean name or a qualifier. Several pairs of beans reuse one
 * key string and differ only in the second argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * With proxyBeanMethods set to false, Spring does not subclass this class, so calling one of these
 * methods directly from another would build a fresh LocalizedKeyStroke rather than return the
 * container's instance. No method here calls another, so under Spring's default singleton scope
 * each named bean is built once per context.
 */
@Configuration(proxyBeanMethods = false)
class CommonViewShortcuts {
    /**
     * Each explicit bean name here matches its method name, so renaming a method leaves the bean
     * name, and any lookup by that name, unchanged.
     */
    @Bean("takeScreenshotShortcut")
    fun takeScreenshotShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.TakeScreenshot", TakeScreenshotShortcut)

    @Bean("pasteFromClipboardShortcut")
    fun pasteFromClipboardShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.PasteFromClipboard", PasteFromClipboardShortcut)

    @Bean("pasteFromClipboardNoPreviewShortcut")
    fun pasteFromClipboardNoPreviewShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.PasteFromClipboardNoPreview", PasteFromClipboardNoPreviewShortcut)

    /**
     * The bean name keeps this exact casing, so name-based lookups must spell it the same way. It
     * passes the same key string as pasteFromClipboardShortcut, which gives two distinct beans one
     * first argument that differ only in the object passed second.
     */
    @Bean("hTML5PasteShortcut")
    fun hTML5PasteShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.PasteFromClipboard", Html5PasteKeyStroke)

    /**
     * In the trailing-block form there is no prebuilt object. The block sets the name "AddFile"
     * and binds a chord built from CTRL, ALT and the letter "A", joined with plus.
     */
    @Bean("addFileShortcut")
    fun addFileShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.AddFile") {
        name = "AddFile"
        bind { CTRL + ALT + "A" }
    }

    /**
     * This uses the same block form as addFileShortcut, and the two chords differ only in the
     * letter. Changing either letter to match the other would give both beans the same CTRL + ALT
     * binding.
     */
    @Bean("addCommentShortcut")
    fun addCommentShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.AddComment") {
        name = "AddComment"
        bind { CTRL + ALT + "C" }
    }

    @Bean("cancelEditShortcut")
    fun cancelEditShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.CancelEdit", CancelEditKeyStroke)

    /**
     * This bean shares its key string with submitIssueEditMacShortcut below, and the two differ
     * only in the second argument.
     */
    @Bean("submitIssueEditShortcut")
    fun submitIssueEditShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SubmitIssueEdit", SubmitIssueEditShortcut)

    @Bean("submitIssueEditMacShortcut")
    fun submitIssueEditMacShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SubmitIssueEdit", SubmitIssueEditMacShortcut)

    /**
     * This bean shares the "Submit" key with submitMacShortcut, following the same pattern as the
     * SubmitIssueEdit pair above.
     */
    @Bean("submitShortcut")
    fun submitShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.Submit", SubmitShortcut)

    @Bean("submitMacShortcut")
    fun submitMacShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.Submit", SubmitMacShortcut)

    @Bean("dismissShortcut")
    fun dismissShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.Dismiss", DismissShortcutBinder)

    @Bean("collapseIssueShortcut")
    fun collapseIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.CollapseIssue", CollapseIssueKeyStroke)

    @Bean("commandDialogShortcut")
    fun commandDialogShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.CommandDialog", CommandDialogKeyStroke)

    @Bean("expandIssueShortcut")
    fun expandIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ExpandIssue", ExpandIssueShortcutBinder)

    @Bean("repeatLastCommandShortcut")
    fun repeatLastCommandShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.RepeatLastCommand", RepeatLastCommandShortcut)

    @Bean("editIssueShortcut")
    fun editIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.EditIssue", EditIssueShortcutBinder)

    /**
     * This bean and deleteIssueBackspaceShortcut both pass the "DeleteIssue" key with different
     * second arguments, so one key string is tied to two beans.
     */
    @Bean("deleteIssueShortcut")
    fun deleteIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.DeleteIssue", DeleteIssueKeyStroke)

    @Bean("deleteIssueBackspaceShortcut")
    fun deleteIssueBackspaceShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.DeleteIssue", DeleteIssueBackspaceKeyStroke)

    @Bean("goToFirstShortcut")
    fun goToFirstShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.GoToFirst", GoToFirstKeyStroke)

    @Bean("goToLastShortcut")
    fun goToLastShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.GoToLast", GoToLastKeyStroke)

    @Bean("newIssueShortcut")
    fun newIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.NewIssue", NewIssueShortcut)

    @Bean("newSubtaskShortcut")
    fun newSubtaskShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.NewSubtask", NewSubtaskShortcut)

    @Bean("increaseIssueVisibilityShortcut")
    fun increaseIssueVisibilityShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.IncreaseIssueVisibility", IncreaseIssueVisibilityKeyStroke)

    @Bean("decreaseIssueVisibilityShortcut")
    fun decreaseIssueVisibilityShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.DecreaseIssueVisibility", DecreaseIssueVisibilityKeyStroke)

    /**
     * Each of the four paging beans, first, next, previous and last, has its own key and its own
     * bean name, so none of them overrides another.
     */
    @Bean("firstPageShortcut")
    fun firstPageShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.FirstPage", FirstPageShortcutBinder)

    @Bean("nextPageShortcut")
    fun nextPageShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.NextPage", NextPageShortcut)

    @Bean("prevPageShortcut")
    fun prevPageShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.PrevPage", PrevPageShortcut)

    @Bean("prevIssueShortcut")
    fun prevIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.PrevIssue", PrevIssueShortcut)

    @Bean("nextIssueShortcut")
    fun nextIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.NextIssue", NextIssueShortcut)

    @Bean("goBackShortcut")
    fun goBackShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.GoBack", GoBackShortcutBinder)

    @Bean("lastPageShortcut")
    fun lastPageShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.LastPage", LastPageKeyStroke)

    /**
     * This block sets only a name and, unlike the AddFile and AddComment blocks, contains no bind
     * call.
     */
    @Bean("toggleSearchFieldShortcut")
    fun toggleSearchFieldShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ToggleSearchField") { name = "ToggleSearchField" }

    @Bean("submitSearchFieldShortcut")
    fun submitSearchFieldShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SubmitSearchField", SubmitSearchFieldShortcut)

    /**
     * applyCommandShortcut and silentApplyCommandShortcut pass different key strings, so each
     * command variant has its own key rather than sharing one as the Submit pairs do.
     */
    @Bean("applyCommandShortcut")
    fun applyCommandShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ApplyCommand", ApplyCommandKeyStroke)

    @Bean("silentApplyCommandShortcut")
    fun silentApplyCommandShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SilentApplyCommand", SilentApplyCommandShortcut)

    @Bean("moveToProjectsShortcut")
    fun moveToProjectsShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.MoveToProjects", MoveToProjectsKeyStroke)

    @Bean("moveToIssueListFromSearchFieldShortcut")
    fun moveToIssueListFromSearchFieldShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.MoveToIssueListFromSearchField", MoveToIssueListFromSearchFieldKeyStroke)

    @Bean("moveToSearchFieldFromIssueListShortcut")
    fun moveToSearchFieldFromIssueListShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.MoveToSearchFieldFromIssueList", MoveToSearchFieldFromIssueListKeyStroke)

    @Bean("forceCompleteShortcut")
    fun forceCompleteShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ForceComplete", ForceCompleteShortcutBinder)

    /**
     * The three selection beans each pass a separate key: whole issue, id with summary, and id
     * alone.
     */
    @Bean("selectIssueShortcut")
    fun selectIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SelectIssue", SelectIssueShortcut)

    @Bean("selectIssueIdSummaryShortcut")
    fun selectIssueIdSummaryShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SelectIssueIdSummary", SelectIssueIdSummaryShortcut)

    @Bean("selectIssueIdShortcut")
    fun selectIssueIdShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SelectIssueId", SelectIssueIdShortcut)

    @Bean("switchToCommentsTabShortcut")
    fun switchToCommentsTabShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SwitchToCommentsTab", SwitchToCommentsTabShortcut)

    @Bean("switchToHistoryTabShortcut")
    fun switchToHistoryTabShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SwitchToHistoryTab", SwitchToHistoryTabShortcut)

    @Bean("showSimilarIssuesShortcut")
    fun showSimilarIssuesShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ShowSimilarIssues", ShowSimilarIssuesShortcut)

    @Bean("switchToLinksTabShortcut")
    fun switchToLinksTabShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SwitchToLinksTab", SwitchToLinksTabShortcut)

    @Bean("selectAllShortcut")
    fun selectAllShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SelectAll", SelectAllShortcut)

    @Bean("submitErrorReportShortcut")
    fun submitErrorReportShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.SubmitErrorReport", SubmitErrorReportShortcut)

    @Bean("collapseExpandSidebarShortcut")
    fun collapseExpandSidebarShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.CollapseExpandSidebar", CollapseExpandSidebarKeyStroke)

    @Bean("starIssueShortcut")
    fun starIssueShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.StarIssue", StarIssueShortcut)

    @Bean("myWatchFolderShortcut")
    fun myWatchFolderShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.MyWatchFolder", MyWatchFolderKeyStroke)

    @Bean("quickHelpShortcut")
    fun quickHelpShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.QuickHelp", QuickHelpShortcut)

    /**
     * The bean name ends in IDEA while the key ends in "_IDEA". Its counterpart
     * expandCollapseExceptionsShortcut uses a separate key, so the two beans are never confused by
     * key.
     */
    @Bean("expandCollapseExceptionsIDEAShortcut")
    fun expandCollapseExceptionsIDEAShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ExpandCollapseExceptions_IDEA", ExpandCollapseExceptionsIdeaShortcutBinder)

    /**
     * This is the only key in this class outside the "jetbrains.charisma.main" prefix. The bean
     * name also does not repeat the key's wording, so searching for one by the text of the other
     * will not find it.
     */
    @Bean("changeSwimlanesCollapsedStateShortcut")
    fun changeSwimlanesCollapsedStateShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.scrumboard.CollapseOrExpandAllSwimlanes", ChangeSwimlanesCollapsedStateKeyStroke)

    @Bean("expandCollapseExceptionsShortcut")
    fun expandCollapseExceptionsShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.ExpandCollapseExceptions", ExpandCollapseExceptionsShortcutBinder)

    /**
     * The bean name says assignToMe while the key says "AssignIssueToMe". A bean name and its key
     * are independent strings and must each be matched exactly where they are used.
     */
    @Bean("assignToMeShortcut")
    fun assignToMeShortcut(): LocalizedKeyStroke = newKeyStroke("jetbrains.charisma.main.AssignIssueToMe", AssignToMeKeyStroke)
}
