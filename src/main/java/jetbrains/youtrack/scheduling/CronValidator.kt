/*
 * Checks a cron string by building a Quartz CronExpression from it, and turns parse errors and any
 * other exception into InvalidCronException.
 */
package jetbrains.youtrack.scheduling

import java.text.ParseException
import jetbrains.charisma.exception.InvalidCronException
import org.quartz.triggers.CronExpression
import org.springframework.stereotype.Service

@Service
class CronValidator {
    fun assertValidCronExpression(cron: String?) {
        try {
            CronExpression(cron)
        } catch (e: ParseException) {
            throw InvalidCronException(e)
        } catch (e: Exception) {
            throw InvalidCronException(e)
        }
    }
}
