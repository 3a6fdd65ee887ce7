/*
 * Looks up the Spring bean named quartzScheduler through ServiceLocator on every access.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.quartz.core.Scheduler

val quartzScheduler: Scheduler
    get() = ServiceLocator.getBean<Scheduler>("quartzScheduler")
