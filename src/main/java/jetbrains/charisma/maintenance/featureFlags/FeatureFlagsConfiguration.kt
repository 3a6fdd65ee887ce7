/*
 * Registers the feature flag classes as Spring beans of type FeatureFlag, so other components can
 * collect them or inject a single flag by name. Each factory method builds a new instance. No
 * method calls another, and the methods share no state, so they can run in any order. Most beans
 * take their method name as the bean name, while a few set an explicit name, which callers must
 * then use. Only the scripts debugger bean reads configuration while it is being built.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.features.FeatureFlag
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class FeatureFlagsConfiguration {
    /**
     * An explicit bean name replaces the method name, so by-name lookups must use
     * commentReactionFeatureFlag, not commentReaction.
     */
    @Bean("commentReactionFeatureFlag")
    open fun commentReaction(): FeatureFlag {
        return CommentReactionFeatureFlag()
    }

    /**
     * Because no name is given, the bean is registered under the method name, including the get
     * prefix: getEnableFieldValuesRecalculation.
     */
    @Bean
    open fun getEnableFieldValuesRecalculation(): FeatureFlag {
        return EnableFieldValuesRecalculationFeatureFlag()
    }

    @Bean("landToLiteFeatureFlag")
    open fun landToLiteFeatureFlag(): FeatureFlag {
        return LandToLiteFeatureFlag()
    }

    @Bean("enableUiPickerFeatureFlag")
    open fun enableUIPickerFeatureFlag(): FeatureFlag {
        return EnableUIPickerFeatureFlag()
    }

    // The scripts debugger is on by default only for non-hosted installations
    @Bean
    open fun enableScriptsDebuggerFeatureFlag(): FeatureFlag {
        // The hosted check runs only once, when this bean is created. The flag's own isInternal
        // getter, by contrast, re-reads it on every access.
        return EnableScriptsDebuggerFeatureFlag(!ConfigurationUtil.isYoutrackHosted)
    }

    @Bean
    open fun showWhosTypingFeatureFlag(): FeatureFlag {
        return ShowWhosTypingFeatureFlag()
    }

    @Bean
    open fun enableImportsDebuggerFeatureFlag(): FeatureFlag {
        return EnableImportsDebuggerFeatureFlag()
    }

    @Bean("editableProjectTemplatesFeatureFlag")
    open fun editableProjectTemplatesFeatureFlag(): FeatureFlag {
        return EditableProjectTemplatesFeatureFlag()
    }

    @Bean("allowNestedLinkFiltersFeatureFlag")
    open fun allowNestedLinkFiltersFeatureFlag(): FeatureFlag {
        return AllowNestedLinkFiltersFeatureFlag()
    }

    @Bean
    open fun commentTemplatesInAllProjects(): FeatureFlag {
        return CommentTemplatesInAllProjectsFeatureFlag()
    }

    @Bean
    open fun classicIssueView(): FeatureFlag {
        return ClassicIssueViewFeatureFlag()
    }

    @Bean
    open fun reactIssueListView(): FeatureFlag {
        return ReactIssueListViewFeatureFlag()
    }

    /**
     * The explicit name is the same as the method name, so the bean would get this name anyway.
     */
    @Bean("enableSummaryInIssueLinks")
    open fun enableSummaryInIssueLinks(): FeatureFlag {
        return EnableSummaryInIssueLinksFeatureFlag()
    }

    @Bean
    open fun highlightSearchResultsFeatureFlag(): FeatureFlag {
        return HighlightSearchResultsFeatureFlag()
    }

    @Bean
    open fun showJetBrainsAIFeatures(): FeatureFlag {
        return ShowJetBrainsAIFeaturesFeatureFlag()
    }

    @Bean
    open fun showFeaturesPromo(): FeatureFlag {
        return ShowFeaturesPromoFeatureFlag()
    }

    @Bean
    open fun excludeSuspendedUserRestrictions(): FeatureFlag {
        return ExcludeSuspendedUserRestrictionsFeatureFlag()
    }

    @Bean
    open fun selectReporterForMailbox(): FeatureFlag {
        return SelectReporterForMailboxFeatureFlag()
    }

    @Bean("privateAgentCommentByDefaultFeatureFlag")
    open fun privateAgentCommentByDefault(): FeatureFlag {
        return PrivateAgentCommentByDefaultFeatureFlag()
    }

    @Bean
    open fun showArticleSidebarFilter(): FeatureFlag {
        return ShowArticleSidebarFilterFeatureFlag()
    }


    @Bean
    open fun allowReferrerInExternalLinks(): FeatureFlag {
        return AllowReferrerInExternalLinksFeatureFlag()
    }

    @Bean
    open fun allowInlineComments(): FeatureFlag {
        return AllowInlineCommentsFeatureFlag()
    }

    @Bean
    open fun prodMetricsFrontendFeatureFlag(): FeatureFlag {
        return ProdMetricsFrontendFeatureFlag()
    }

    @Bean
    open fun prodMetricsBackendFeatureFlag(): FeatureFlag {
        return ProdMetricsBackendFeatureFlag()
    }

    @Bean("textRecognitionFeatureFlag")
    open fun textRecognitionFeatureFlag(): FeatureFlag {
        return TextRecognitionFeatureFlag()
    }

    @Bean("prodFeatureFlag")
    open fun prodFeatureFlag(): FeatureFlag {
        return ProdFeatureFlag()
    }

    @Bean
    open fun importSharedUrlEdit(): FeatureFlag {
        return ImportSharedUrlEditFeatureFlag()
    }

    @Bean
    open fun showFallbackLinkToOldWorkflowAdmin(): FeatureFlag {
        return ShowFallbackLinkToOldWorkflowAdminFeatureFlag()
    }

    @Bean
    open fun showBoardsOnSIV(): FeatureFlag {
        return ShowBoardsOnSIVFeatureFlag()
    }

    @Bean
    open fun showNewNavigation(): FeatureFlag {
        return ShowNewNavigationFeatureFlag()
    }

    @Bean
    open fun showNewCustomFieldsAdmin(): FeatureFlag {
        return ShowNewCustomFieldsAdminFeatureFlag()
    }

    @Bean
    open fun queryConstructor(): FeatureFlag {
        return QueryConstructorFeatureFlag()
    }

    /**
     * The bean name fieldsOnTheLeftFeatureFlag differs from the method name allowFieldsOnTheLeft,
     * so by-name lookups must use the former.
     */
    @Bean("fieldsOnTheLeftFeatureFlag")
    open fun allowFieldsOnTheLeft(): FeatureFlag {
        return AllowFieldsOnTheLeftFeatureFlag()
    }
}
