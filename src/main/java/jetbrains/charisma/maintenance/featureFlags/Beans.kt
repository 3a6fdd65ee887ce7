package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.FeatureFlagProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.features.FeatureFlag as ApiFeatureFlag

/**
 * Each getter looks up a bean by name on every call; if the bean has another type, the cast throws
 * ClassCastException.
 */
fun getFeatureFlagProvider(): FeatureFlagProvider =
        ServiceLocator.getBean("featureFlagProvider") as FeatureFlagProvider

fun getLandToLiteFeatureFlag(): ApiFeatureFlag =
        ServiceLocator.getBean("landToLiteFeatureFlag") as ApiFeatureFlag

fun getEditableProjectTemplatesFeatureFlag(): ApiFeatureFlag =
        ServiceLocator.getBean("editableProjectTemplatesFeatureFlag") as ApiFeatureFlag

fun getAllowNestedLinkFiltersFeatureFlag(): ApiFeatureFlag =
        ServiceLocator.getBean("allowNestedLinkFiltersFeatureFlag") as ApiFeatureFlag

fun getTextRecognitionFeatureFlag(): ApiFeatureFlag =
        ServiceLocator.getBean("textRecognitionFeatureFlag") as ApiFeatureFlag

fun getFieldsOnTheLeftFeatureFlag(): ApiFeatureFlag =
        ServiceLocator.getBean("fieldsOnTheLeftFeatureFlag") as ApiFeatureFlag
