/*
 * Fetch the formatter and timezone beans from the service locator on every read, with no caching.
 */
package jetbrains.charisma.date

import jetbrains.youtrack.spring.runtime.ServiceLocator

val dateFormatter: DateTimeFormatters
    get() = ServiceLocator.getBean("dateTimeFormatters") as DateTimeFormatters

val suitableTimezones: SuitableTimezones
    get() = ServiceLocator.getBean("suitableTimezones") as SuitableTimezones
