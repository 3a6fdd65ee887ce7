/*
 * One-time refactoring that gives the first database backup config a default cron expression when
 * none is stored.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdDatabaseBackupConfig

import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.dbName

class RefactoringSetupDefaultDatabaseBackupCron : XdRefactoring() {
    override fun apply(meta: XdApplicationMetaData) {
        XdDatabaseBackupConfig.all().firstOrNull()?.let {
            // Reads the raw stored property, so an existing expression is kept.
            if (it.entity.getProperty(XdDatabaseBackupConfig::cronExpression.dbName) == null) {
                it.cronExpression = "0 0 9 * * ?"
            }
        }

        // Runs even when no backup config exists.
        markApplied()
    }
}
