/*
 * Declares an internal per-group flag, off by default, that switches the issue view to its classic
 * form.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ClassicIssueViewFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.classicIssueView", false) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Classic issue view"

    override val description: String
        get() = "Show classic issue view"

    override val canBeSwitchedOff: Boolean
        get() = true
}
