/*
 * Declares an internal per-group flag, off by default, that highlights search matches, including
 * word forms, when an issue view is opened.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class HighlightSearchResultsFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.highlightSearchResults", false) {
    override val displayedName: String
        get() = "Highlight search results on issue view"

    override val description: String
        get() = "When opening issue view, highlight search results. Considers word forms"

    override val isInternal: Boolean
        get() = true

    override val canBeSwitchedOff: Boolean
        get() = true
}
