/*
 * Registers a job and trigger that a subclass defines with the Sundial/Quartz scheduler when the
 * application starts, and removes them when it stops. start rebuilds the trigger through
 * updateTrigger and asks shouldSchedule. It then adds the job data from createJob and a cron or
 * repeating trigger, under names built from the class name and store location. reschedule rebuilds
 * the trigger and, if the job is already registered, stops it before starting again. The running
 * flag is there for subclasses' job wrappers to guard against overlapping runs.
 */
package jetbrains.youtrack.scheduling

import java.util.concurrent.atomic.AtomicBoolean
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.gaprest.transientEntityStore
import mu.KLogging
import org.knowm.sundial.SundialJobScheduler
import org.knowm.sundial.exceptions.SundialSchedulerException
import org.quartz.QuartzScheduler
import org.quartz.exceptions.SchedulerException
import org.quartz.jobs.JobDataMap
import org.quartz.triggers.CronTrigger
import org.quartz.triggers.SimpleTrigger
import org.quartz.triggers.Trigger

abstract class AbstractScheduling : AppLifecycleListener, Scheduling {

    @Volatile
    protected lateinit var trigger: Trigger

    internal val running = AtomicBoolean(false)

    val name: String
        get() = javaClass.simpleName

    /**
     * Computed once on first access, without synchronization. For example, a subclass Foo on a
     * store at /data gives "Foo#/data", and the trigger name appends "-trigger".
     */
    protected val jobName: String by lazy(LazyThreadSafetyMode.NONE) { "$name#${transientEntityStore.location}" }
    protected val triggerName: String by lazy(LazyThreadSafetyMode.NONE) { "$jobName-trigger" }

    abstract fun createTrigger(): Trigger
    internal abstract fun createJob(): JobDataMap

    override fun start() {
        try {
            updateTrigger()
            if (shouldSchedule()) {

                val jobDataMap = createJob()
                SundialJobScheduler.addJob(jobName, QuartzDelegatingJob::class.java, jobDataMap, false)

                // Only cron and simple triggers get registered; with any other Trigger type the
                // job is added with no trigger. Simple triggers repeat indefinitely (-1) at the
                // built trigger's interval.
                trigger.let {
                    when (it) {
                        is CronTrigger -> SundialJobScheduler.addCronTrigger(triggerName, jobName, it.cronExpression)
                        is SimpleTrigger -> SundialJobScheduler.addSimpleTrigger(triggerName, jobName, -1, it.repeatInterval)
                    }
                }
            }
        } catch (e: SchedulerException) {
            logger.error("Job $name can't be scheduled, internal error.", e)
        }
    }

    override fun stop() {
        try {
            val qs = SundialJobScheduler.getScheduler() as? QuartzScheduler
            val shuttingDown = qs?.isShuttingDown ?: false
            val shutDown = SundialJobScheduler.getScheduler().isShutdown
            // Removal is skipped while Sundial's global lock is held or the scheduler is shutting
            // down or already shut down; a scheduler that isn't a QuartzScheduler counts as not
            // shutting down.
            if (!SundialJobScheduler.getGlobalLock() && !shuttingDown && !shutDown) {
                SundialJobScheduler.removeJob(jobName)
                SundialJobScheduler.removeTrigger(triggerName)
                logger.debug("'$name' stopped")
            }
        } catch (e: SundialSchedulerException) {
            // Stop failures are logged at info, with the stack at trace, and not rethrown, so
            // reschedule still goes on to call start.
            logger.info("Failed to stop '$name': ${e.message} ")
            logger.trace("Failed to stop '$name': ${e.message} ", e)
        } catch (e: SchedulerException) {
            logger.info("Failed to stop '$name': ${e.message} ")
            logger.trace("Failed to stop '$name': ${e.message} ", e)
        }
    }

    open fun reschedule() {
        try {
            updateTrigger()
            // The existing job and trigger are removed first so that start can add them again
            // under the same names.
            if (jobName in SundialJobScheduler.getAllJobNames()) {
                stop()
                start()
            } else {
                start()
            }
        } catch (e: SchedulerException) {
            logger.error(e) { "Job $name can't be rescheduled." }
        } catch (e: UnsupportedOperationException) {
            logger.error(e) { "Job $name can't be rescheduled." }
        }
    }

    protected fun updateTrigger() {
        synchronized(this) {
            trigger = createTrigger()
        }
    }

    companion object : KLogging()
}
