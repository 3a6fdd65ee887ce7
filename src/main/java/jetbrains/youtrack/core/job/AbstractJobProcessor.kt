package jetbrains.youtrack.core.job

import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import mu.KLogging

/**
 * Runs submitted jobs on a thread pool and keeps them until they end, so they can be found,
 * cancelled and waited for.
 */
abstract class AbstractJobProcessor<T : AbstractJob>(private val threadPool: AbstractJobThreadPool) : JobProcessor<T> {

    private val jobs = ConcurrentHashMap<T, FutureTask<Unit>>()
    private val groups = ConcurrentHashMap<JobExclusionGroup, T>()
    private val started = ConcurrentHashMap.newKeySet<T>()

    /**
     * Wraps the job's work in what its kind of job needs around it. Called on the submitting
     * thread.
     */
    protected abstract fun prepare(job: T): () -> Unit

    override fun submit(job: T) = doSubmit(job, null, null)

    fun submitExclusively(job: T, group: JobExclusionGroup) = doSubmit(job, null, group)

    fun submitDelayedExclusively(job: T, delay: JobDelay, group: JobExclusionGroup) = doSubmit(job, delay, group)

    private fun doSubmit(job: T, delay: JobDelay?, group: JobExclusionGroup?): Boolean {
        if (group != null && groups.putIfAbsent(group, job) != null) return false
        val work = prepare(job)
        val task = FutureTask {
            if (!started.add(job)) return@FutureTask
            // The group is held while the job waits, so a running job may queue its follow-up.
            if (group != null) groups.remove(group, job)
            try {
                run(job, work)
            } finally {
                jobs.remove(job)
                started.remove(job)
            }
        }
        jobs[job] = task
        if (delay != null) {
            threadPool.schedule(task, delay.millis)
        } else {
            threadPool.execute(task)
        }
        return true
    }

    private fun run(job: T, work: () -> Unit) {
        if (job.isCancelled) return
        job.onStarted()
        try {
            work()
        } catch (t: Throwable) {
            logger.error(t) { "Job ${job.key} failed" }
        } finally {
            job.onFinished()
        }
    }

    private fun release(job: T) {
        jobs.remove(job)
        groups.values.remove(job)
    }

    override fun getJob(key: String): T? = jobs.keys.firstOrNull { it.key == key }

    override fun cancel(key: String) {
        jobs.keys.filter { it.key == key }.forEach { cancel(it) }
    }

    override fun cancelAll() {
        jobs.keys.toList().forEach { cancel(it) }
    }

    /**
     * A job that has not started leaves the queue at once; a running one is only told to stop.
     */
    private fun cancel(job: T) {
        job.cancel()
        if (started.add(job)) {
            jobs[job]?.cancel(false)
            release(job)
            started.remove(job)
        }
    }

    override fun waitForAll(timeout: Duration) {
        val deadline = System.nanoTime() + timeout.toNanos()
        jobs.values.toList().forEach { task ->
            try {
                task.get(maxOf(deadline - System.nanoTime(), 0), TimeUnit.NANOSECONDS)
            } catch (e: CancellationException) {
            } catch (e: ExecutionException) {
            }
        }
    }

    companion object : KLogging()
}
