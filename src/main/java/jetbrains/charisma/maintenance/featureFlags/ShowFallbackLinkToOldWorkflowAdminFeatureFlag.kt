/*
 * Declares an internal per-group flag, off by default, that adds a link to the old workflow
 * administration on the new workflow administration page.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowFallbackLinkToOldWorkflowAdminFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.showFallbackLinkToOldWorkflowAdmin", false) {
    override val displayedName: String
        get() = "Show link to old workflow administration"

    override val description: String
        get() = "Show link to old workflow administration on new workflow administration page"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
