/*
 * Gives typed access to localization beans, fetched by name from the service locator on every read
 * rather than held.
 */
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.Localizer
import jetbrains.youtrack.spring.runtime.ServiceLocator

val localizer: Localizer
    get() = ServiceLocator.getBean("localizer") as Localizer

/**
 * The bean name here is "localizationController", not the property name.
 */
val localizationService: LocalizationService
    get() = ServiceLocator.getBean("localizationController") as LocalizationService

val predefinedQueriesProviders: PredefinedQueriesProviders
    get() = ServiceLocator.getBean("predefinedQueriesProviders") as PredefinedQueriesProviders
