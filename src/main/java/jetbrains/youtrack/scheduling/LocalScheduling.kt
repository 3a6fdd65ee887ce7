/*
 * Base class for periodic tasks that run as local jobs. createJob puts the local scheduling job
 * processor and a prototype job into a Quartz data map. Each firing then builds a fresh inner job
 * whose execute calls the subclass's execute.
 */
package jetbrains.youtrack.scheduling

import jetbrains.charisma.persistent.isReadonly
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.youtrack.core.job.LocalJob
import org.quartz.jobs.JobDataMap

abstract class LocalScheduling : AbstractScheduling() {

    val useTnx: Boolean
        get() = true

    override fun createJob(): org.quartz.jobs.JobDataMap {
        val jobPrototype = LocalSchedulingJob()
        return QuartzDelegatingJob.createLocalDataMap(localSchedulingJobProcessor, jobPrototype)
    }

    private inner class LocalSchedulingJob : LocalJob(key = jobName, useTnx = useTnx), JobPrototype<LocalSchedulingJob> {
        override fun execute() {
            // If a previous run still holds running, the CAS fails and this firing is skipped, so
            // runs never overlap.
            if (shouldExecute() && running.compareAndSet(false, true)) {
                try {
                    this@LocalScheduling.execute()
                } catch (e: ReadonlyTransactionException) {
                    // A read-only transaction failure is swallowed only while the database is
                    // read-only; otherwise it propagates.
                    if (!isReadonly) {
                        throw e
                    }
                } finally {
                    // Reached only after a successful CAS, so it never clears a flag held by
                    // another run.
                    running.set(false)
                }
            }
        }

        /**
         * Each firing gets its own job instance rather than reusing the prototype.
         */
        override fun createNew(): LocalSchedulingJob = LocalSchedulingJob()
    }


}
