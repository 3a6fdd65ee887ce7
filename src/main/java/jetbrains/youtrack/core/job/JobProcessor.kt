package jetbrains.youtrack.core.job

import java.time.Duration

interface JobProcessor<T : AbstractJob> {

    /**
     * Queues the job on the processor's thread pool; false when it was not queued.
     */
    fun submit(job: T): Boolean

    /**
     * The queued or running job with this key, or null.
     */
    fun getJob(key: String): T?

    fun cancel(key: String)

    fun cancelAll()

    /**
     * Waits until every queued and running job has ended; throws TimeoutException when the
     * timeout passes first.
     */
    fun waitForAll(timeout: Duration)
}

interface LocalJobProcessor<T : LocalJob> : JobProcessor<T>

interface GlobalJobProcessor<T : GlobalJob> : JobProcessor<T>
