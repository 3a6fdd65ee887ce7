/*
 * Spring wiring for Quartz: the QuartzThreadPool bean feeds the QuartzSchedulerFactory bean, whose
 * scheduler is exposed as a Scheduler bean.
 */
package jetbrains.youtrack.scheduling

import org.quartz.core.Scheduler
import org.quartz.core.SchedulerFactory
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class QuartzConfig {

    @Bean
    open fun quartzThreadPool(): QuartzThreadPool = QuartzThreadPool()

    @Bean
    open fun quartzSchedulerFactory(threadPool: QuartzThreadPool): SchedulerFactory =
            QuartzSchedulerFactory(threadPool)

    @Bean
    open fun quartzScheduler(schedulerFactory: SchedulerFactory): Scheduler = schedulerFactory.getScheduler()
}
