/*
 * Declares an internal per-group flag, off by default, that switches the issue list to its
 * React-based view.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ReactIssueListViewFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.reactIssueListView", false) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Show react issue list view"

    override val description: String
        get() = "Show react issue list view"

    override val canBeSwitchedOff: Boolean
        get() = true
}
