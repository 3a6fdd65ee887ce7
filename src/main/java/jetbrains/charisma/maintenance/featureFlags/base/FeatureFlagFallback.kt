package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue

/**
 * An optional bean whose answer, when not null, replaces the cached value of a flag.
 */
interface FeatureFlagFallback {
    fun getValue(flag: FeatureFlag): FeatureFlagValue?
}
