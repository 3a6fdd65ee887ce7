/*
 * Declares an internal per-group flag, on by default, that lets users copy long-format links
 * containing the issue summary or the article title.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class EnableSummaryInIssueLinksFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.linksWithSummary", true) {
    override val displayedName: String
        get() = "Long-format URLs"

    override val description: String
        get() = "Gives users the option to copy links that include the issue summary or article title"

    override val isInternal: Boolean
        get() = true

    override val canBeSwitchedOff: Boolean
        get() = true
}
