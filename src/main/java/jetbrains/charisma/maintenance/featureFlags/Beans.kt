/*
 * Gives the rest of the code top-level access to the feature-flag provider and to single flags,
 * each fetched from ServiceLocator by a fixed bean name. Because nothing is cached, the code never
 * keeps a lookup result of its own.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.FeatureFlagProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.features.FeatureFlag as ApiFeatureFlag

/**
 * Each getter looks up a bean by name on every access; if the bean has another type, the cast throws
 * ClassCastException.
 */
val featureFlagProvider: FeatureFlagProvider
    get() = ServiceLocator.getBean("featureFlagProvider") as FeatureFlagProvider

/**
 * The string must match the registered bean name exactly; the flag getters below follow the same
 * pattern, each with its own name.
 */
val landToLiteFeatureFlag: ApiFeatureFlag
    get() = ServiceLocator.getBean("landToLiteFeatureFlag") as ApiFeatureFlag

val editableProjectTemplatesFeatureFlag: ApiFeatureFlag
    get() = ServiceLocator.getBean("editableProjectTemplatesFeatureFlag") as ApiFeatureFlag

val allowNestedLinkFiltersFeatureFlag: ApiFeatureFlag
    get() = ServiceLocator.getBean("allowNestedLinkFiltersFeatureFlag") as ApiFeatureFlag

val textRecognitionFeatureFlag: ApiFeatureFlag
    get() = ServiceLocator.getBean("textRecognitionFeatureFlag") as ApiFeatureFlag

val fieldsOnTheLeftFeatureFlag: ApiFeatureFlag
    get() = ServiceLocator.getBean("fieldsOnTheLeftFeatureFlag") as ApiFeatureFlag
