/*
 * Tracks how much disk the entity store occupies, for license disk-space checks and size reports.
 * invalidate() measures environment disk usage and, on self-hosted installs, the backup directory,
 * and caches both in volatile fields. storageSize and storageSizeWithBackups then add a fresh
 * blob-store reading to those cached values. Until invalidate() has run once, storageSize returns
 * the zero initial value, so callers are expected to call invalidateIfRequired() or invalidate()
 * first. dbSize() and textIndexSize() read current figures directly and use no cached state.
 */
package jetbrains.charisma.maintenance

import java.io.File

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.databaseSettings
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.exodus.entitystore.PersistentEntityStoreStatistics
import jetbrains.exodus.env.EnvironmentStatistics
import jetbrains.exodus.util.IOUtil
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore

import mu.KLogging

import org.springframework.stereotype.Component

@Component("diskSpaceManagement")
@LocalScoped
class DiskSpaceManagement {

    @Volatile private var envDiskUsage: Long = 0L
    @Volatile private var backupSize: Long = 0L

    /**
     * Set after the first invalidate(); until then storageSize skips the blob reading and returns
     * only envDiskUsage, which is still 0.
     */
    @Volatile private var onceInvalidated: Boolean = false

    val storageSizeWithBackups: Long
        get() = storageSize + backupSize

    val storageSize: Long
        get() {
            var result = envDiskUsage
            if (onceInvalidated) {
                result += blobsDiskSpace()
            }
            return result
        }

    fun invalidateIfRequired() {
        if (!onceInvalidated) {
            invalidate()
        }
    }

    fun invalidate() {
        val started = System.currentTimeMillis()
        val store = persistentEntityStore
        envDiskUsage = persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).total
        var backupSize = 0L
        // Backups count only when not hosted and the configured location is a non-empty path to an
        // existing directory; otherwise backupSize is stored as 0.
        if (!ConfigurationUtil.isYoutrackHosted()) {
            val backupLocation = databaseSettings.backupLocation
            if (backupLocation != null && backupLocation.isNotEmpty()) {
                val dir = File(backupLocation)
                if (dir.exists() && dir.isDirectory) {
                    backupSize = IOUtil.getDirectorySize(dir, "", false)
                }
            }
        }
        this.backupSize = backupSize

        blobsDiskSpace()

        onceInvalidated = true
        val duration = System.currentTimeMillis() - started
        // Only measurements slower than one second are logged.
        if (duration > 1000L) {
            logger.warn("Occupied disk space calculated for '" + store.getLocation() + "' in " + duration + "ms: [" + envDiskUsage + "]")
        }
    }

    private fun blobsDiskSpace(): Long {
        return persistentEntityStore.statistics.getStatisticsItem(PersistentEntityStoreStatistics.Type.BLOBS_DISK_USAGE).total
    }

    fun dbSize(): Long {
        return persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).total
    }

    fun textIndexSize(): Long {
        return textIndexManager.storeSize
    }

    companion object : KLogging()
}
