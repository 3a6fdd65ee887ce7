/*
 * Declares StatisticsFeatureDescription beans, each pairing a group id with an event id, and
 * Spring names each bean after its method. The groups cover project-template and license events,
 * issue creation, backend issue events (some with per-field rules), and timing buckets for
 * publishing drafts in the lite and classic UIs.
 */
package jetbrains.youtrack.statistics

import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The class and bean methods are open so Spring can subclass this configuration, which Kotlin's
 * final-by-default classes would otherwise forbid.
 */
@Configuration
open class YoutrackAppStatisticsConfiguration {
    @Bean
    open fun fromDefaultProjectTemplate(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("project-template", "default")

    /**
     * This bean and the next three share the project-template group and differ only in event id;
     * this one leaves its return type inferred.
     */
    @Bean
    open fun movedToStandaloneFromCloud() =
        StatisticsFeatureDescription("project-template", "movedToStandaloneFromCloud")

    @Bean
    open fun increasedUsers(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("project-template", "increasedUsers")

    @Bean
    open fun decreasedUsers(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("project-template", "decreasedUsers")

    @Bean
    open fun newLicenseWithSameUsers(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("project-template", "newLicenseWithSameUsers")

    /**
     * Uses group issue, which is separate from the issue.events.backend group below that also has
     * an issue creation event.
     */
    @Bean
    open fun issueCreated(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("issue", "created")

    /**
     * The map pairs each event field with a rule string: channel's rule lists four allowed values,
     * and both ids use the regexp#hash rule.
     */
    @Bean
    open fun issueEventCreated(): StatisticsFeatureDescription =
        StatisticsFeatureDescription(
            "issue.events.backend", "issue.created",
            mapOf(
                "channel" to "{enum:app|email|onlineform|manual}",
                "project_id" to "{regexp#hash}",
                "issue_id" to "{regexp#hash}"
            )
        )

    /**
     * Same id rules as issue creation, but without a channel field.
     */
    @Bean
    open fun issueStateChanged(): StatisticsFeatureDescription =
        StatisticsFeatureDescription(
            "issue.events.backend", "issue.state.changed",
            mapOf(
                "project_id" to "{regexp#hash}",
                "issue_id" to "{regexp#hash}"
            )
        )

    /**
     * This event and the next two pass no field map.
     */
    @Bean
    open fun issueCommented(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("issue.events.backend", "issue.commented")

    @Bean
    open fun issueActionFailed(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("issue.events.backend", "action.failed.error")

    @Bean
    open fun issueDescriptionEdited(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("issue.events.backend", "issue.description.edited")

    /**
     * Seven beans per UI split the publish-draft-time-interval group into buckets. The number in
     * each method name is the bucket's lower bound in seconds, so liteui150 is 150 s = 2.5 min,
     * and its id reads 2,5min-5min.
     */
    @Bean
    open fun liteui0(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-0sec-20sec")

    @Bean
    open fun liteui20(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-20sec-1min")

    @Bean
    open fun liteui60(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-1min-2,5min")

    @Bean
    open fun liteui150(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-2,5min-5min")

    @Bean
    open fun liteui300(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-5min-10min")

    @Bean
    open fun liteui600(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-10min-30min")

    /**
     * The top bucket has no upper bound.
     */
    @Bean
    open fun liteui1800(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "lite-ui-30min-more")

    /**
     * The classic-ui beans repeat the lite-ui bounds one for one.
     */
    @Bean
    open fun classicui0(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-0sec-20sec")

    @Bean
    open fun classicui20(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-20sec-1min")

    @Bean
    open fun classicui60(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-1min-2,5min")

    @Bean
    open fun classicui150(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-2,5min-5min")

    @Bean
    open fun classicui300(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-5min-10min")

    @Bean
    open fun classicui600(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-10min-30min")

    @Bean
    open fun classicui1800(): StatisticsFeatureDescription =
        StatisticsFeatureDescription("publish-draft-time-interval", "classic-ui-30min-more")
}
