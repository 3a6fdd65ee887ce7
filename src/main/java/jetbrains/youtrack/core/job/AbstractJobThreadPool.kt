package jetbrains.youtrack.core.job

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import jetbrains.youtrack.core.configuration.IntParameter

/**
 * A fixed number of daemon threads named after the pool, shared by the processors that run on it.
 */
abstract class AbstractJobThreadPool(poolName: String, maxPoolSize: IntParameter) {

    private val threadNumber = AtomicInteger()

    private val executor = ScheduledThreadPoolExecutor(maxPoolSize.value, ThreadFactory { runnable ->
        Thread(runnable, "$poolName-${threadNumber.incrementAndGet()}").apply { isDaemon = true }
    })

    open fun execute(task: Runnable) {
        executor.execute(task)
    }

    open fun schedule(task: Runnable, delayMillis: Long) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }
}
