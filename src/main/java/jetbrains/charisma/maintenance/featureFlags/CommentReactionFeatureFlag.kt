package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

/**
 * Global flag for reactions on comments, on by default; the appearance settings switch it.
 */
class CommentReactionFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.commentReactions", true) {
    override val displayedName: String
        get() = Localization.reactionsFeatureFlagName()

    override val description: String
        get() = Localization.reactionsFeatureFlagDescription()

    override val isInternal: Boolean
        get() = false

    override val canBeSwitchedOff: Boolean
        get() = true
}
