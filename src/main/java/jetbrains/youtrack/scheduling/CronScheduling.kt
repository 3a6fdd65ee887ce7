/*
 * Extends Scheduling with the cron expression string that drives a job.
 */
package jetbrains.youtrack.scheduling

interface CronScheduling : Scheduling {
    fun getCron(): String
}
