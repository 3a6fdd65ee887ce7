/*
 * Builds Quartz job details and triggers for LocalScheduling beans, keying both by the job's name
 * within the domainName group.
 */
package jetbrains.youtrack.scheduling

import org.quartz.CronExpression
import org.quartz.CronScheduleBuilder
import org.quartz.JobBuilder
import org.quartz.JobDataMap
import org.quartz.JobDetail
import org.quartz.ScheduleBuilder
import org.quartz.Trigger
import org.quartz.TriggerBuilder
import org.springframework.stereotype.Service

import jetbrains.charisma.main.domainName

@Service
class QuartzParametersFactory {
    /**
     * The cron text is parsed first, so an invalid expression throws ParseException before any
     * trigger is built.
     */
    fun newTrigger(job: LocalScheduling, cron: String) = CronScheduleBuilder
        .cronSchedule(CronExpression(cron))
        .let { newTrigger(job, it) }

    fun newTrigger(job: LocalScheduling, schedule: ScheduleBuilder<out Trigger>): Trigger = TriggerBuilder
        .newTrigger()
        .withIdentity(job.name, domainName)
        .forJob(newJob(job))
        .withSchedule(schedule)
        .build()

    /**
     * The bean itself travels in the job data under beanReference; because the job is not durable,
     * Quartz drops it once no trigger refers to it.
     */
    fun newJob(job: LocalScheduling): JobDetail = JobBuilder
        .newJob(job.javaClass)
        .withIdentity(job.name, domainName)
        .usingJobData(JobDataMap(mapOf("beanReference" to job)))
        .storeDurably(false)
        .build()
}
