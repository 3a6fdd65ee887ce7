/*
 * Recomputes the online user count on a local cron schedule by calling
 * OnlineUsersCounter.invalidate, with debug logs before and after each run.
 */
package jetbrains.youtrack.eventSource

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalCronScheduling
import kotlin.random.Random
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
open class OnlineUserInvalidatorLocalScheduling : LocalCronScheduling() {

    @Autowired
    lateinit var onlineUsersCounter: OnlineUsersCounter

    /**
     * Hosted instances run every five minutes at a random second from 0 to 59, picked anew on each
     * call; others run every minute at second zero.
     */
    override fun getCron(): String {
        return if (ConfigurationUtil.isYoutrackHosted())
            "${Random.nextInt(60)} */5 * * * ?"
        else
            "0 * * * * ?"
    }

    override fun execute() {
        logger.debug("Start online users calculation")

        onlineUsersCounter.invalidate()

        logger.debug("Finish online users calculation")
    }

    companion object : KLogging()
}
