/*
 * Builds one in-memory Quartz scheduler over the shared QuartzThreadPool the first time
 * getScheduler is called. Resources are configured and the restricted scheduler is created. The
 * job store, the shutdown-hook plugin and the run-shell factory are then initialized against that
 * scheduler before the scheduler itself. If setup fails, the code releases what it had set up and
 * rethrows.
 */
package jetbrains.youtrack.scheduling

import org.quartz.QuartzScheduler
import org.quartz.core.JobStore
import org.quartz.core.QuartzSchedulerResources
import org.quartz.core.RAMJobStore
import org.quartz.core.Scheduler
import org.quartz.core.SchedulerFactory
import org.quartz.core.StandardJobRunShellFactory
import org.quartz.plugins.management.ShutdownHookPlugin

class QuartzSchedulerFactory(private val threadPool: QuartzThreadPool) : SchedulerFactory() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls build one scheduler; if
     * creation throws, the next access tries again.
     */
    private val _scheduler by lazy { createScheduler() }

    override fun getScheduler(): Scheduler = _scheduler

    private fun createScheduler(): Scheduler {
        val jobStore: JobStore = RAMJobStore()
        // These flags record how far setup got, so the catch block knows what to release.
        var threadPoolInited = false
        var schedulerInited = false
        var quartzScheduler: QuartzScheduler? = null
        try {
            val shellFactory = StandardJobRunShellFactory()
            QuartzSchedulerResources().apply {
                threadName = "Quartz"
                jobRunShellFactory = shellFactory
                setMakeSchedulerThreadDaemon(false)
                setThreadsInheritInitializersClassLoadContext(false)
                // A zero batch window and a batch size of 1 make the scheduler acquire triggers
                // one at a time.
                batchTimeWindow = 0L
                maxBatchSize = 1
                setJobStore(jobStore)
                setThreadPool(this@QuartzSchedulerFactory.threadPool)
                threadPoolInited = true
                quartzScheduler = RestrictedQuartzScheduler(this)
                schedulerInited = true
                val shutdownHookPlugin = ShutdownHookPlugin()
                addSchedulerPlugin(shutdownHookPlugin)

                jobStore.initialize(quartzScheduler!!.schedulerSignaler)
                // The store is told the pool size so that it can match trigger acquisition to the
                // available threads.
                jobStore.setThreadPoolSize(threadPool.getPoolSize())

                shutdownHookPlugin.initialize("ShutdownHookPlugin", quartzScheduler!!)
                shellFactory.initialize(quartzScheduler!!)

                quartzScheduler!!.initialize()
            }
        } catch (throwable: Throwable) {
            // Once the scheduler exists, its shutdown is used; before that point, only the thread
            // pool is stopped.
            if (schedulerInited) {
                quartzScheduler?.shutdown()
            } else if (threadPoolInited) {
                threadPool.shutdown()
            }
            throw throwable
        }

        return quartzScheduler!!

    }


}
