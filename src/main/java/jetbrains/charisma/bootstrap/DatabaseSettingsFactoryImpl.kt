/*
 * Builds the Xodus storage settings for a Spring service: where the database and its backups live,
 * and how the entity store and text index environments are configured. Location lookups branch on
 * whether the instance is hosted. Hosted instances use hosted-only parameters, and other instances
 * fall back to paths under the user's home directory. The entity store takes its environment and
 * store settings from ConfigurationParameter.STRATEGY. It then opens a local environment at the
 * resolved location, or hands the configs to YouTrackReplicator when a replication host is set.
 * Small adjust helpers layer optional settings onto a config and return the result.
 */
package jetbrains.charisma.bootstrap

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.EventsMultiplexerJobProcessor
import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.entitystore.PersistentEntityStoreConfig
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.replication.MetaServerImpl
import jetbrains.exodus.env.EnvironmentConfig
import jetbrains.exodus.env.Environments
import jetbrains.youtrack.api.application.DatabaseSettingsFactory
import org.springframework.stereotype.Service

@Service("databaseSettingsFactory")
class DatabaseSettingsFactoryImpl : DatabaseSettingsFactory {
    override fun resolveDbLocation(): String {
        // A hosted instance must name its location or this throws. Otherwise, with no parameter
        // and a home of /home/u, the result is /home/u/teamsysdata/youtrack.
        return if (ConfigurationUtil.isYoutrackHosted()) {
            ConfigurationParameter.getParameter("youtrack.hosted.database.location")
                    ?: throw IllegalStateException("youtrack.hosted.database.location should be specified for a hosted instance")
        } else {
            "${getPathParameter("database.location", "/teamsysdata")}/youtrack"
        }
    }

    override fun resolveBackupLocation(): String? {
        // Only the hosted branch can return null, when its parameter is unset; the other branch
        // always yields a path.
        return if (ConfigurationUtil.isYoutrackHosted()) ConfigurationParameter.getParameter("youtrack.hosted.database.backup.location")
        else getPathParameter("database.backup.location", "/teamsysdata-backup")
    }

    /**
     * An explicit parameter wins. Otherwise the default, which starts with a slash, is appended
     * directly to user.home.
     */
    private fun getPathParameter(key: String, defaultPath: String): String {
        var parameter = ConfigurationParameter.getParameter(key)
        if (parameter == null) {
            parameter = System.getProperty("user.home") + defaultPath
        }
        return parameter
    }

    /**
     * Text index settings are fixed here, except the NIO flag and cipher values, which come from
     * the strategy properties.
     */
    override fun createTextIndexEnvironmentConfig(): EnvironmentConfig {
        return adjustCipherSettings(
                adjustNioSetting(
                        EnvironmentConfig()
                                .setGcMinUtilization(80)
                                .setTreeMaxPageSize(256)
                                .setLogClearInvalid(true)
                                .setLogFileSize(16384)
                                .setManagementOperationsRestricted(false)
                )
        )
    }

    override fun createPersistentEntityStore(): PersistentEntityStoreImpl {
        // This runs before the replication check, so a hosted instance without a location throws
        // even when replicating.
        val dbLocation = resolveDbLocation()
        val envConfig = createEnvironmentConfig()
        val config = createStoreConfig()

        val replicationHost = ConfigurationParameter.getParameter("jetbrains.youtrack.replication.host")
        return if (replicationHost == null) {
            PersistentEntityStoreImpl(config, Environments.newInstance(dbLocation, envConfig), null, databaseKey).apply {
                // The store opened the environment itself, so closing the store also closes that
                // environment.
                setCloseEnvironment(true)
            }
        } else {
            YouTrackReplicator(replicationHost).doReplicate(envConfig, config)
        }
    }

    private fun createEnvironmentConfig(): EnvironmentConfig {
        var config = EnvironmentConfig(ConfigurationParameter.STRATEGY)
        config = adjustReplicationSetting(config)
        return adjustNioSetting(config)
    }

    private fun adjustNioSetting(ec: EnvironmentConfig): EnvironmentConfig {
        // NIO log caching is turned off only when the strategy sets no value of its own.
        return if (ConfigurationParameter.STRATEGY.getProperty(EnvironmentConfig.LOG_CACHE_USE_NIO) == null) {
            ec.setLogCacheUseNio(false)
        } else ec
    }

    private fun adjustReplicationSetting(config: EnvironmentConfig): EnvironmentConfig {
        ConfigurationParameter.getParameter("jetbrains.youtrack.replication.server.port")?.let { port ->
            try {
                val value = Integer.parseInt(port)
                // Non-numeric, zero or negative ports are ignored, and the config comes back
                // unchanged.
                if (value > 0) {
                    val metaServer = MetaServerImpl(value)
                    return config.setMetaServer(metaServer)
                }
            } catch (e: NumberFormatException) {
            }
        }
        return config
    }

    override fun createEventsMultiplexerJobProcessor(key: String): JobProcessor {
        return EventsMultiplexerJobProcessor(key)
    }

    private fun createStoreConfig(): PersistentEntityStoreConfig {
        return PersistentEntityStoreConfig(ConfigurationParameter.STRATEGY)
    }

    private fun adjustCipherSettings(config: EnvironmentConfig): EnvironmentConfig {
        var ec = config
        val cipherID = ConfigurationParameter.STRATEGY.getProperty(EnvironmentConfig.CIPHER_ID)
        if (cipherID != null) {
            ec = ec.setCipherId(cipherID)
        }
        val cipherBasicIV = ConfigurationParameter.STRATEGY.getProperty(EnvironmentConfig.CIPHER_BASIC_IV)
        if (cipherBasicIV != null) {
            // A non-numeric IV value makes toLong throw NumberFormatException.
            ec = ec.setCipherBasicIV(cipherBasicIV.toLong())
        }
        val cipherKey = ConfigurationParameter.STRATEGY.getProperty(EnvironmentConfig.CIPHER_KEY)
        if (cipherKey != null) {
            ec = ec.setCipherKey(cipherKey)
        }
        return ec
    }

    companion object {
        /**
         * Passed as the store name when a local PersistentEntityStoreImpl is opened.
         */
        const val databaseKey = "teamsysstore"
    }
}
