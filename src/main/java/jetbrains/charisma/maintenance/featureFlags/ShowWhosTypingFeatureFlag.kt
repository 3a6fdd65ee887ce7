/*
 * Declares a non-internal per-group flag, on by default, that shows who is typing; its name and
 * description are taken from Localization.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowWhosTypingFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.showWhosTyping", true) {
    override val displayedName: String
        get() = Localization.showWhosTypingFlagName()

    override val description: String
        get() = Localization.showWhosTypingFlagDescription()

    override val isInternal: Boolean
        get() = false

    override val canBeSwitchedOff: Boolean
        get() = true
}
