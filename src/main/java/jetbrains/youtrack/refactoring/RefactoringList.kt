/*
 * Declares the Spring component refactoringList, which passes a priority to
 * AbstractRefactoringList and sets its refactorings to one fixed list of step instances. These
 * include the comment-denormalizing, user-dropping, fields-on-the-left and watch-folder steps.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.refactoring.old.RefactoringDumpAllSearchesToFile
import jetbrains.youtrack.refactoring.old.RefactoringFixPermittedGroupConsistency
import jetbrains.youtrack.refactoring.old.RefactoringFixUserProfileLink
import jetbrains.youtrack.refactoring.old.RefactoringMakeAttachmentPermittedGroupBidir
import jetbrains.youtrack.refactoring.old.RefactoringMakeCommentPermittedGroupBidir
import jetbrains.youtrack.refactoring.old.RefactoringMergeStarAndZvezdaFlags
import jetbrains.youtrack.refactoring.old.RefactoringRemoveEmptyDraftComments
import jetbrains.youtrack.refactoring.old.RefactoringRemoveSavedQueriesWithAllIssues
import jetbrains.youtrack.refactoring.old.RefactoringRemoveThreadIssue
import jetbrains.youtrack.refactoring.old.RefactoringRestoreAllSearchesFromFile
import org.springframework.stereotype.Component

/**
 * priority defaults to 1 and goes to the superclass unchanged. The class is open, and a subclass's
 * init runs after this one, so a subclass can pass another priority or replace the list.
 */
@Component("refactoringList")
open class RefactoringList(priority: Int = 1) : AbstractRefactoringList(priority) {
    /**
     * Each entry is built once, when the component is created. Entries follow class names in
     * character order (CleanUp before Cleanup, UserJob entries last), with old-package classes
     * sorted among the rest by simple name. Only the moved entries that the comment below explains
     * break that order. A new step should keep that order unless it relies on another step's
     * output; then it goes after that step, and the comment should say why.
     */
    init {
        // By name, but for what one reads that another writes: the sharing settings' group links and the folders'
        // groups come before the watch rules and folders that are checked against them and before the settings go;
        // the default searches' watch rules are merged before they are replaced by stars.
        refactorings = listOf(
                RefactoringAddAttachmentUuid(),
                RefactoringAddCompactModeToProfile(),
                RefactoringAddFieldsToProfile(),
                RefactoringAddFirstRunDateTime(),
                RefactoringAdjustDeleteIssueRetention(),
                RefactoringBidirectionalIssueCommentMentions(),
                RefactoringBidirectionalIssueMentions(),
                RefactoringBuildIssueDescriptionCache(),
                RefactoringChangeGitHostingUserName(),
                RefactoringChangeLinkBlockPositionDefault(),
                RefactoringCleanUpSearchRequests(),
                RefactoringCleanUpWatchRules(),
                RefactoringMakeSharingSettingGroupBidir(),
                RefactoringTransferSettingsForWatchFolder(),
                RefactoringCleanupInaccessibleWatchRules(),
                RefactoringCleanupOldLogFiles(),
                RefactoringCleanupTags(),
                RefactoringCleanupUserDraftBrokenLinks(),
                RefactoringContributorToStandardUser(),
                RefactoringConvertSomeReactionLabels(),
                RefactoringCreateDefaultProjectTemplates(),
                RefactoringCreateImageThumbnails(),
                RefactoringDefragmentIssueIds(),
                RefactoringDeleteSharingSettings(),
                RefactoringDeleteWatchRules(),
                RefactoringDenormalizeComments(),
                RefactoringDropDefaultNotificationTemplates(),
                RefactoringDropJobsUsers(),
                RefactoringDumpAllSearchesToFile(),
                RefactoringEnableFieldsOnTheLeft(),
                RefactoringExpandLinksPanel(),
                RefactoringFixAttachmentMimes(),
                RefactoringFixBrokenLinksToMentions(),
                RefactoringFixIssueMetaModel(),
                RefactoringFixIssueParent(),
                RefactoringFixJabberIds(),
                RefactoringFixPermittedGroupConsistency(),
                RefactoringFixPublicWatchFolders(),
                RefactoringFixUserProfileLink(),
                RefactoringForceMarkdown(),
                RefactoringForceMarkdownForDrafts(),
                RefactoringInstallSuppliedShortcuts(),
                RefactoringIntroduceArticleOrdinal(),
                RefactoringMakeAttachmentPermittedGroupBidir(),
                RefactoringMakeCommentPermittedGroupBidir(),
                RefactoringMergeDateFormats(),
                RefactoringMergeStarAndZvezdaFlags(),
                RefactoringNormalizeAttachmentMimes(),
                RefactoringPinSearchesByDefault(),
                RefactoringRecalculateCommentsCount(),
                RefactoringRelocateBlockedEmailFlag(),
                RefactoringRemoveEmptyDraftComments(),
                RefactoringRemoveIssueChangesEntities(),
                RefactoringRemoveOrphanTags(),
                RefactoringRemoveProfilePermissionsFromDB(),
                RefactoringRemoveRoles(),
                RefactoringRemoveSavedQueriesWithAllIssues(),
                RefactoringRemoveThreadIssue(),
                RefactoringRemoveUploadedFiles(),
                RefactoringRemoveUserFromApiKey(),
                RefactoringSubscribeToDefaultSystemSearches(),
                RefactoringReplaceDefaultSubscriptionsOnDemand(),
                RefactoringRestoreAllSearchesFromFile(),
                RefactoringSetupCommentProject(),
                RefactoringSetupDefaultDatabaseBackupCron(),
                RefactoringSetupEntitiesSecrets(),
                RefactoringSplitUserProfileFlags(),
                RefactoringSubscribeToDefaultSearches(),
                RefactoringUnstarAllIssuesForGuest(),
                UserJobRefactoringDenormalizeAllMentions(),
                UserJobRefactoringRebuildJpegThumbnailsOnProd(),
                UserJobRefactoringRebuildLargeThumbnails(),
                UserJobRefactoringUpdateThumbnailsAndProcessRemovedAttachments()
        )
    }
}
