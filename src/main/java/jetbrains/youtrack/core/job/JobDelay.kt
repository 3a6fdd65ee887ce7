/*
 * A delay in milliseconds before a job is scheduled to run.
 */
package jetbrains.youtrack.core.job

class JobDelay private constructor(val millis: Long) {
    companion object {
        fun inMillis(millis: Long) = JobDelay(millis)
    }
}
