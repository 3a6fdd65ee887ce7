/*
 * Resolves where the database and backups live and creates the entity store, text index config and
 * job processors.
 */
package jetbrains.youtrack.api.application

import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.env.EnvironmentConfig

interface DatabaseSettingsFactory {
    fun resolveDbLocation(): String

    /**
     * Null means no backup location.
     */
    fun resolveBackupLocation(): String?

    fun createTextIndexEnvironmentConfig(): EnvironmentConfig

    fun createPersistentEntityStore(): PersistentEntityStoreImpl

    fun createEventsMultiplexerJobProcessor(key: String): JobProcessor
}
