/*
 * Decides whether a database backup may run by comparing the storage size against a configurable
 * limit, a check that applies only on hosted installations.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.diskSpaceManagement

import kotlin.math.pow

import org.springframework.stereotype.Component

@Component
class DatabaseBackupAllowService {

    /**
     * A missing or non-numeric setting falls back to 25.
     */
    val databaseSizeLimitForBackup: Double
        get() = ConfigurationParameter.getParameter(
                "jetbrains.youtrack.database.size.limit.backup", "25"
        ).toDoubleOrNull() ?: 25.0

    /**
     * Always true when not hosted; when hosted, a limit of 25 allows storageSize up to 25 × 2^30 =
     * 26843545600.
     */
    val isBackupAllowed: Boolean
        get() = diskSpaceManagement.storageSize <= databaseSizeLimitForBackup * 2.0.pow(30) || !ConfigurationUtil.isYoutrackHosted
}
