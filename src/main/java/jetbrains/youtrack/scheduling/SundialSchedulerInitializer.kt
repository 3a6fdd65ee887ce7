/*
 * Ties Sundial's global scheduler to the Spring lifecycle. After construction, it hands the
 * injected factory to Sundial; before destruction, it shuts Sundial's scheduler down.
 */
package jetbrains.youtrack.scheduling

import javax.annotation.PostConstruct
import javax.annotation.PreDestroy
import org.knowm.sundial.SundialJobScheduler
import org.quartz.core.SchedulerFactory
import org.springframework.stereotype.Component

@Component
class SundialSchedulerInitializer(
        private val schedulerFactory: SchedulerFactory
) {

    @PostConstruct
    fun setup() {
        // Sundial takes its scheduler from the shared QuartzSchedulerFactory, which keeps its
        // scheduler restricted to QuartzDelegatingJob.
        SundialJobScheduler.createScheduler(schedulerFactory)
    }

    @PreDestroy
    fun shutdown() {
        SundialJobScheduler.shutdown()
    }
}
