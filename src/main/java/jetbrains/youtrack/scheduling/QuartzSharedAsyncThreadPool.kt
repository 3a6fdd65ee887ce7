/*
 * Adapts the Quartz ThreadPool contract onto quartzJobProcessor: initialize starts it, and each
 * runnable from the scheduler is wrapped in a RunnableJob and queued instead of run on a pool
 * thread. For a JobRunShell, the job execution context is read reflectively so the queued job
 * carries the Quartz job key's name and group. Pool size and available threads both report the
 * processor's thread count, so the scheduler never waits.
 */
package jetbrains.youtrack.scheduling

import jetbrains.exodus.core.execution.RunnableJob
import jetbrains.youtrack.logging.serverScopedLogs

import mu.KLogging

import org.quartz.core.JobRunShell
import org.quartz.spi.ThreadPool

class QuartzSharedAsyncThreadPool : ThreadPool {
    companion object : KLogging()

    private val contextField = java.util.concurrent.atomic.AtomicReference<java.lang.reflect.Field>()

    override fun getPoolSize(): Int = quartzJobProcessor.threadCount

    override fun shutdown(waitForJobsToComplete: Boolean) = Unit

    override fun initialize() {
        quartzJobProcessor.start()
    }

    override fun blockForAvailableThreads(): Int {
        return quartzJobProcessor.threadCount // never blocks
    }

    override fun runInThread(runnable: Runnable?): Boolean {
        // Always reports acceptance to Quartz, even when queue returns false; a failed enqueue is
        // only logged.
        return true.also {
            if (runnable != null) {
                // Context stays null for any runnable that is not a JobRunShell, giving a plain
                // RunnableJob.
                val context = if (runnable is JobRunShell) getJobExecutionContext(runnable) else null
                val job: RunnableJob = if (context != null) {
                    object : RunnableJob(runnable) {
                        val jobName = context.jobDetail.key.name
                        val jobGroup = context.jobDetail.key.group
                        override fun getName() = jobName
                        override fun getGroup() = jobGroup
                    }
                } else {
                    RunnableJob(runnable)
                }
                val queued = quartzJobProcessor.queue(job)
                if (!queued) {
                    serverScopedLogs {
                        logger.warn("For some reason job ${job.name} of group ${job.group} was not queued")
                    }
                }
                val pendingJobs = quartzJobProcessor.pendingJobs();
                // Warns only at exact nonzero multiples of 100, e.g. at 100 or 200 pending jobs
                // but not at 150.
                if (pendingJobs > 0 && pendingJobs % 100 == 0) {
                    serverScopedLogs {
                        logger.warn("There are $pendingJobs pending jobs in QuartzJobProcessor")
                    }
                }
            }
        }
    }

    override fun setInstanceName(schedName: String?) {
    }

    override fun setInstanceId(schedInstId: String?) {
    }

    private fun getJobExecutionContext(jobRunShell: org.quartz.core.JobRunShell): org.quartz.JobExecutionContext? {
        return getCachedField(jobRunShell, contextField, "jec").get(jobRunShell) as org.quartz.JobExecutionContext?
    }

    /**
     * Looks the field up on first use and stores it in ref, so later calls skip getDeclaredField
     * and setAccessible.
     */
    private fun getCachedField(obj: kotlin.Any, ref: java.util.concurrent.atomic.AtomicReference<java.lang.reflect.Field>, fieldName: kotlin.String): java.lang.reflect.Field {
        var f = ref.get()
        if (f == null) {
            f = obj.javaClass.getDeclaredField(fieldName)
            f.isAccessible = true
            ref.set(f)
        }
        return f
    }
}
