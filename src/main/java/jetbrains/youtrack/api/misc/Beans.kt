/*
 * Fetches the log file service bean by name on each read.
 */
package jetbrains.youtrack.api.misc

import jetbrains.youtrack.spring.runtime.ServiceLocator

val logFileService: LogFileService
    get() = ServiceLocator.getBean("logFileService") as LogFileService
