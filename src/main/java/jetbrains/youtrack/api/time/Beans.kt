/*
 * Named lookup of the system clock service, repeated on each read.
 */
package jetbrains.youtrack.api.time

import jetbrains.youtrack.spring.runtime.ServiceLocator

val systemTimeService: SystemTimeService
    get() = ServiceLocator.getBean("systemTimeService") as SystemTimeService
