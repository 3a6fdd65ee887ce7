/*
 * Looks the Localizer bean up in the service locator on every read.
 */
package jetbrains.youtrack.core.l10n

import jetbrains.youtrack.spring.runtime.ServiceLocator

val localizer: Localizer
    get() = ServiceLocator.getBean("localizer") as Localizer
