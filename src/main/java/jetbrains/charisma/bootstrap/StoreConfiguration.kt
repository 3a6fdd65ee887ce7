package jetbrains.charisma.bootstrap

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.youtrack.api.application.DatabaseSettingsFactory
import mu.KLogging
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The store beans: the Xodus store that [DatabaseSettingsFactory] opens, and the transient store, query engine and
 * changes multiplexer over it. The context closes the stores when it ends.
 */
@Configuration
open class StoreConfiguration {
    companion object : KLogging()

    @Bean("persistentEntityStore")
    open fun persistentEntityStore(databaseSettingsFactory: DatabaseSettingsFactory): PersistentEntityStoreImpl =
        databaseSettingsFactory.createPersistentEntityStore().also { logger.info { "Opened the entity store at ${it.location}" } }

    @Bean("transientChangesMultiplexer")
    open fun transientChangesMultiplexer(): TransientChangesMultiplexer = TransientChangesMultiplexer()

    /**
     * Its model metadata is filled by the "initModelMetaData" listener, through the transient store that shares it.
     */
    @Bean("queryEngine")
    open fun queryEngine(persistentEntityStore: PersistentEntityStoreImpl): YouTrackTransientQueryEngine =
        YouTrackTransientQueryEngine(ModelMetaDataImpl(), persistentEntityStore)

    /**
     * Made, it is the store that the entities live in (DnqUtils hands it out).
     */
    @Bean("transientEntityStore")
    open fun transientEntityStore(persistentEntityStore: PersistentEntityStoreImpl,
                                  queryEngine: YouTrackTransientQueryEngine,
                                  transientChangesMultiplexer: TransientChangesMultiplexer): TransientEntityStoreImpl =
        TransientEntityStoreImpl(persistentEntityStore).apply {
            changesMultiplexer = transientChangesMultiplexer
            setQueryEngine(queryEngine)
        }
}
