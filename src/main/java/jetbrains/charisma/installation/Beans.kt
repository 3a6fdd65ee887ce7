/*
 * Exposes the localization service by fetching the "localizationController" bean on every read.
 */
package jetbrains.charisma.installation

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.l10n.LocalizationService

val localizationService: LocalizationService
  get() = ServiceLocator.getBean("localizationController") as LocalizationService
