/*
 * Cron-driven form of local scheduling, built like the global one: the trigger comes from getCron,
 * and start and reschedule log cron parse failures with the error offset instead of throwing.
 */
package jetbrains.youtrack.scheduling

import java.text.ParseException
import org.quartz.builders.CronTriggerBuilder
import org.quartz.triggers.OperableTrigger

abstract class LocalCronScheduling : LocalScheduling(), CronScheduling {

    override fun start() {
        try {
            logger.debug("Starting '$name' with '${getCron()}'.")
            super.start()
        } catch (e: ParseException) {
            logger.error("Job $name can't be scheduled, error parsing cron ${getCron()} at offset ${e.errorOffset}.")
        } catch (e: Throwable) {
            logger.error("Job $name can't be scheduled, unknown error." +
                    "Expression : ${getCron()}", e)
        }
    }

    override fun reschedule() {
        try {
            super.reschedule()
        } catch (e: ParseException) {
            logger.error("Job $name can't be rescheduled, error parsing cron ${getCron()} at offset ${e.errorOffset}.")
        }
    }

    override fun createTrigger(): OperableTrigger =
        CronTriggerBuilder.cronTriggerBuilder(getCron()).build()
}
