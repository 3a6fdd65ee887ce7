/*
 * Declares an internal per-group flag for inline comments that starts enabled; its name and
 * description are read from Localization each time they are accessed.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class AllowInlineCommentsFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.inlineComments", true) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = Localization.allowInlineCommentsFlagName()

    override val description: String
        get() = Localization.allowInlineCommentsFlagDescription()

    override val canBeSwitchedOff: Boolean
        get() = true
}
