/*
 * Declares an internal per-group flag, off by default, that shows vendor-specific AI features; the
 * key spells Ai where the class name has AI, so lookups must use the key exactly.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowJetBrainsAIFeaturesFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.JetBrainsAiFeatures", false) {
    override val displayedName: String
        get() = "Show AI features related to JetBrains"

    override val description: String
        get() = "Show JetBrains specific AI features"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
