package jetbrains.youtrack.api.executor

import java.util.concurrent.CancellationException
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.transactional

/**
 * Runs the action of a stored user job and keeps the job's state in step: IN_PROGRESS while it
 * runs, then COMPLETED, or FAILED with the error as status. A cancelled run leaves the state as
 * it is, so a job stopped by shutdown stays IN_PROGRESS and runs again at the next start.
 */
open class PersistentUserActionJob<T : XdUserJob>(val job: T, val action: (T) -> Unit) : LocalJob(job.jobId) {

    /**
     * Stops the action's queries once the job is cancelled.
     */
    val queryCancellingPolicy: QueryCancellingPolicy = object : QueryCancellingPolicy {
        override fun needToCancel() = isCancelled

        override fun doCancel() {
            throw CancellationException("Job $key is cancelled")
        }
    }

    override fun execute() {
        // A job deleted with its target, or cancelled while it waited, does not run.
        val start = transactional {
            if (job.isRemoved || job.state == XdUserJobState.CANCELLED) {
                false
            } else {
                job.state = XdUserJobState.IN_PROGRESS
                true
            }
        }
        if (!start) return
        try {
            executeAction()
            if (!isCancelled) transactional { job.state = XdUserJobState.COMPLETED }
        } catch (t: Throwable) {
            if (isCancelled) return
            transactional {
                job.state = XdUserJobState.FAILED
                job.status = t.message ?: t.javaClass.name
            }
            throw t
        }
    }

    open fun executeAction() {
        transactional(policy = queryCancellingPolicy) { action(job) }
    }
}
