/*
 * Looks up the startup state holder bean by name on every property read.
 */
package jetbrains.youtrack.api.application

import jetbrains.youtrack.spring.runtime.ServiceLocator

val applicationStartupStateHolder: ApplicationStartupStateHolder
    get() = ServiceLocator.getBean("applicationStartupStateHolder") as ApplicationStartupStateHolder
