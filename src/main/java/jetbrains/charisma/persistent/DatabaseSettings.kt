package jetbrains.charisma.persistent

import jetbrains.youtrack.api.application.DatabaseSettingsFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The database locations that the bean "databaseSettingsFactory" resolves from the start settings.
 */
class DatabaseSettings(val backupLocation: String?)

val databaseSettings: DatabaseSettings
    get() = DatabaseSettings((ServiceLocator.getBean("databaseSettingsFactory") as DatabaseSettingsFactory).resolveBackupLocation())
