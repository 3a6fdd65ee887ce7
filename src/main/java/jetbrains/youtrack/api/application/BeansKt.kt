/*
 * Returns the startup state holder bean, looked up by name per call.
 */
package jetbrains.youtrack.api.application

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getApplicationStartupStateHolder() = ServiceLocator.getBean("applicationStartupStateHolder") as ApplicationStartupStateHolder
