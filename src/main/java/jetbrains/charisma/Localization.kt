/*
 * Collects localized message accessors and bare message-key constants in one singleton that
 * implements LocalizationMessagesContainer. Most members are properties whose getters go through a
 * localize0, localize1, localizeInServer0 or localizeInServer1 delegate, each bound to one message
 * key. Where a type is written out, the property is a function that returns the text and takes
 * either no argument or one argument. The const members hold only key strings, so callers get the
 * key itself and not translated text.
 */
package jetbrains.charisma

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localize1
import jetbrains.youtrack.api.l10n.localizeInServer0
import jetbrains.youtrack.api.l10n.localizeInServer1

object Localization: LocalizationMessagesContainer {
    /**
     * Reading the property returns a function, so the text is produced when that function is
     * called, not when the property is read.
     */
    val project: () -> String by localizeInServer0("ProjectFieldValue.project")
    val projectPendingDeletion: () -> String by localizeInServer0("Project.pending_deletion")
    /**
     * The one argument is typed Any? here, so callers may pass null; savedSearchExists below takes
     * a non-null Any.
     */
    val projectWithName: (Any?) -> String by localizeInServer1("ProjectFieldValue.project_{name}")
    val moveToProject: (Any?) -> String by localizeInServer1("ProjectFieldValue.Move_to_project_{0}")
    val cantSwitchOffFeatureFlag: () -> String by localizeInServer0("AbstractFeatureFlag._Can_t_switch_off_this_feature_flag")
    val openRangeDescription: () -> String by localizeInServer0("OpenRangeValue.description")
    val invalidImage: () -> String by localizeInServer0("AppearanceSettings.unsupported_image")
    /**
     * A compile-time key string, not a message; whoever reads it has to resolve the key to text.
     */
    const val spentTime = "youtrack.timetracking.spent_time"
    const val estimation = "youtrack.timetracking.estimation"
    val notEnoughPermissionsToShareWatchFolder: () -> String by localizeInServer0("WatchFolder.You_do_not_have_permission_to_share_watch_folders_make_it_visible_only_for_you_if_needed")
    /**
     * These localize0 properties have no written type, so each one's type is inferred from what
     * its delegate's getValue returns.
     */
    val globalCantBeProjectName by localize0("Project.global_is_reserved_and_cannot_be_used_as_a_project_name")
    val noPermissionToUpdateVisibility by localize0("VisibilityCommandExecutor.You_don_t_have_the_permissions_to_update_visibility_settings_for_this_issue")
    val addValuePresentation by localize0("VisibilityCommandExecutor.Add")
    val removeValuePresentation by localize0("VisibilityCommandExecutor.Remove")
    val setValuePresentation by localize0("ProjectVersionCommandExecutor.Set")
    val reactionsFeatureFlagName by localize0("ReactionsFeatureFlag.name")
    val reactionsFeatureFlagDescription by localize0("ReactionsFeatureFlag.description")
    val fusFeatureFlagName by localize0("FusFeatureFlag.name")
    val fusFeatureFlagDescription by localize0("FusFeatureFlag.description")
    val enableFieldValueRecalculationFeatureFlagName by localize0("EnableFieldValueRecalculationFeatureFlag.name")
    val enableFieldValueRecalculationFeatureFlagDescription by localize0("EnableFieldValueRecalculationFeatureFlag.description")
    val landToLiteFeatureFlagName by localize0("LandToLiteFeatureFlag.name")
    val landToLiteFeatureFlagDescription by localize0("LandToLiteFeatureFlag.description")
    val enableUIPickerFeatureFlagName by localize0("EnableUIPickerFeatureFlag.name")
    val enableUIPickerFeatureFlagDescription by localize0("EnableUIPickerFeatureFlag.description")
    val scriptsDebuggerFeatureFlagName by localize0("ScriptsDebuggerFeatureFlag.name")
    val scriptsDebuggerFeatureFlagDescription by localize0("ScriptsDebuggerFeatureFlag.description")
    val showWhosTypingFlagName by localize0("ShowWhosTypingFlag.name")
    val showWhosTypingFlagDescription by localize0("ShowWhosTypingFlag.description")
    val textRecognitionFlagName by localize0("TextRecognitionFeatureFlag.name")
    val textRecognitionFlagDescription by localize0("TextRecognitionFeatureFlag.description")
    /**
     * The saved-search names, the query text and the "me" value below are stored as keys only.
     */
    const val reportedByMeName: String = "youtrack.savedsearch.reported_by_me.name"
    const val assignedToMeName: String = "youtrack.savedsearch.assigned_to_me.name"
    const val commentedByMeName: String = "youtrack.savedsearch.commented_by_me.name"
    const val me: String = "youtrack.single_user_field_type.me"
    /**
     * This key is for a query text and the next one is for a name, so the two must be kept apart
     * when they are edited.
     */
    const val unassignedInProject: String = "youtrack.savedsearch.unassigned_in_project_query"
    const val unassignedInProjectName: String = "youtrack.savedsearch.unassigned_in_project_name"
    val showFeaturesPromoFlagName by localize0("ShowFeaturesPromoFlag.name")
    val showFeaturesPromoFlagDescription by localize0("ShowFeaturesPromoFlag.description")
    val showArticleSidebarFilterFlagName by localize0("ShowArticleSidebarFilterFlag.name")
    val showArticleSidebarFilterFlagDescription by localize0("ShowArticleSidebarFilterFlag.description")
    val allowInlineCommentsFlagName by localize0("AllowInlineCommentsFlag.name")
    val allowInlineCommentsFlagDescription by localize0("AllowInlineCommentsFlag.description")
    val defaultProjectTemplateName by localize0("default.project_template.name")
    val defaultProjectTemplateDescription by localize0("default.project_template.description")
    /**
     * This plain string holds the key that deletedUser below passes to localize0, so changing it
     * changes which message deletedUser resolves.
     */
    val deletedUserId = "DeletedUser.Deleted_User"
    /**
     * deletedUserId must be declared above this line: object properties are initialized in order,
     * and an earlier reference would read it before it has been set.
     */
    val deletedUser by localize0(deletedUserId)
    val externalServiceUser by localize0("ExternalServiceUser.ExternalService_User")
    val vcsHostingUser by localize0("GitHostingIntegrationUser.full_name")
    val simpleVcsUser by localize0("SimpleVcsIntegrationUser.full_name")
    val guestNotAllowedToCreateSavedSearch by localize0("SavedSearch.Guest_not_allowed")
    /**
     * The single argument is not nullable, unlike the Any? parameters of the localizeInServer1
     * properties above.
     */
    val savedSearchExists: (Any) -> String by localize1("SavedSearch.A_saved_search_with_this_name_already_exists_{0}")
    val loginChangeListenerUser by localize0("UserLoginChangeListener.login_change_handler")
    val searchUser by localize0("SearchUser.search_User")
    val unidentifiedUser by localize0("UndefinedUser.Undefined_User")
    val helpdeskProjectTemplateName by localize0("helpdesk.project_template.name")
    val helpdeskProjectTemplateDescription by localize0("helpdesk.project_template.description")
    /**
     * These keys carry the "jetbrains.youtrack." prefix, which the other keys in this object do
     * not.
     */
    val licenseWasCancelled by localize0("jetbrains.youtrack.license_was_cancelled")
    val licenseWasSuspended by localize0("jetbrains.youtrack.license_was_suspended")
}
