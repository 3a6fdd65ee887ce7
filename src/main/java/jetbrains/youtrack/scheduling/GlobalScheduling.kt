/*
 * Wraps the subclass's execute in a global job for the global scheduling job processor, packed
 * into Quartz job data by QuartzDelegatingJob.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.GlobalJob
import org.quartz.jobs.JobDataMap

abstract class GlobalScheduling : AbstractScheduling() {

    override fun createJob(): JobDataMap {
        val jobPrototype = GlobalSchedulingJob()
        return QuartzDelegatingJob.createGlobalDataMap(getGlobalSchedulingJobProcessor(), jobPrototype)
    }

    private inner class GlobalSchedulingJob : GlobalJob(jobName), JobPrototype<GlobalSchedulingJob> {
        override fun execute() {
            // Skips the run when shouldExecute is false or another run holds the running flag;
            // finally clears the flag even if execute throws.
            if (shouldExecute() && running.compareAndSet(false, true)) {
                try {
                    this@GlobalScheduling.execute()
                } finally {
                    running.set(false)
                }
            }
        }

        override fun createNew() = GlobalSchedulingJob()
    }
}
