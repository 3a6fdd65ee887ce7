package jetbrains.youtrack.core.job

/**
 * A unit of work that a job processor runs on its thread pool. The key names the job; a processor
 * finds and cancels its jobs by key. Jobs without a key are named by their class.
 */
abstract class AbstractJob(key: String?) {

    val key: String = key ?: javaClass.name

    /**
     * Cancelling only sets this flag: a job that has not started is skipped, a running one
     * stops where it checks the flag.
     */
    @Volatile
    var isCancelled: Boolean = false
        private set

    var onStarted: () -> Unit = {}

    var onFinished: () -> Unit = {}

    abstract fun execute()

    open fun cancel() {
        isCancelled = true
    }

    override fun toString() = "${javaClass.simpleName}($key)"
}
