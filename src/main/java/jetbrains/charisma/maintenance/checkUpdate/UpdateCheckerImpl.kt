package jetbrains.charisma.maintenance.checkUpdate

import jetbrains.youtrack.api.misc.UpdateCheckResult
import jetbrains.youtrack.api.misc.UpdateChecker
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * The application knows of no service that announces new versions, so no check can be made: the result stays
 * "not available".
 */
@Component("updateChecker")
class UpdateCheckerImpl : UpdateChecker {
    override val recentResult: UpdateCheckResult = UpdateCheckResult.notAvailable()

    override fun checkForUpdate() {
        logger.info { "No update service is known, no check for updates is made" }
    }

    companion object : KLogging()
}
