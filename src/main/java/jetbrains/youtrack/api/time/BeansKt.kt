/*
 * The same clock lookup as the property, written as a function.
 */
package jetbrains.youtrack.api.time

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getSystemTimeService() = ServiceLocator.getBean("systemTimeService") as SystemTimeService
