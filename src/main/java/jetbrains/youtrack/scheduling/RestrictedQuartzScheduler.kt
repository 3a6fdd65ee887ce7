package jetbrains.youtrack.scheduling

import java.util.Date
import org.quartz.QuartzScheduler
import org.quartz.core.QuartzSchedulerResources
import org.quartz.jobs.JobDetail
import org.quartz.triggers.OperableTrigger

/**
 * Unlike original org.quartz.QuartzScheduler it restricts usage of the scheduler through adding
 * own jobs or schedules and will only run own [QuartzDelegatingJob] jobs.
 */
class RestrictedQuartzScheduler(resources: QuartzSchedulerResources) : QuartzScheduler(resources) {

    private val supportedJobClass = QuartzDelegatingJob::class.java

    /**
     * Any job class other than QuartzDelegatingJob is rejected with IllegalArgumentException
     * before it reaches the store.
     */
    override fun addJob(jobDetail: JobDetail) {
        ensureJobSupported(jobDetail)
        super.addJob(jobDetail)
    }

    override fun scheduleJob(jobDetail: JobDetail, trigger: OperableTrigger?): Date {
        ensureJobSupported(jobDetail)
        return super.scheduleJob(jobDetail, trigger)
    }

    private fun ensureJobSupported(jobDetail: JobDetail) {
        // Exact class match, so subclasses of QuartzDelegatingJob are rejected too.
        if (jobDetail.jobClass != supportedJobClass) {
            throw IllegalArgumentException("Only $supportedJobClass is supported for quartz but was submitted ${jobDetail.jobClass}}")
        }
    }


}
