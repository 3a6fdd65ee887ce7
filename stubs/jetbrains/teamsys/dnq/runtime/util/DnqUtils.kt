// Stand-in for the kotlinx.dnq ORM runtime helpers (outside code): the current store, sessions and model metadata.
package jetbrains.teamsys.dnq.runtime.util

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import kotlinx.dnq.XdModel

interface TransientQueryCancellingPolicyProvider {
    val queryCancellingPolicy: QueryCancellingPolicy?
}

object DnqUtils {
    @Volatile
    private var store: TransientEntityStoreImpl? = null

    @Suppress("UNCHECKED_CAST")
    private fun <T> orNull(value: Any?): T = value as T

    @JvmStatic
    fun setTransientStore(transientStore: TransientEntityStoreImpl) {
        store = transientStore
    }

    @JvmStatic
    fun getTransientStore(): TransientEntityStoreImpl = store ?: throw IllegalStateException("No transient store was made")

    /** The session of the current thread; null when there is none. */
    @JvmStatic
    fun getCurrentTransientSession(): TransientStoreSession = orNull(store?.threadSession)

    /** The persistent transaction of the current thread's session, else the thread's own one; null when there is none. */
    @JvmStatic
    fun getCurrentPersistentSession(): StoreTransaction = orNull(store?.threadSession?.persistentTransaction ?: store?.persistentStore?.currentTransaction)

    @JvmStatic
    fun beginTransientSession(): TransientStoreSession = getTransientStore().beginSession()

    @JvmStatic
    fun getModelMetaData(): ModelMetaData? = store?.modelMetaData

    /** Registers the entity types found on the class path (when none were registered) and builds the query metadata. */
    @JvmStatic
    fun initModelMetaData(scanClasspath: Boolean) {
        if (scanClasspath && XdModel.hierarchy.isEmpty()) XdModel.scanJavaClasspath()
        val transientStore = getTransientStore()
        val mmd = transientStore.modelMetaData as? ModelMetaDataImpl ?: ModelMetaDataImpl()
        transientStore.modelMetaData = XdModel.buildModelMetaData(mmd)
        // the enum constants are made here, so that read-only transactions find them
        transientStore.transactional { XdModel.hierarchy.values.forEach { (it.entityType as? kotlinx.dnq.XdEnumEntityType<*>)?.values } }
    }

    /** Unique values are checked on flush by query, so no index needs to be built or dropped. */
    @JvmStatic
    fun initUniqueProperties() = TransientStoreUtil.setPostponeUniqueIndexes(false)

    @JvmStatic
    fun removeUniquePropertyIndexes() = TransientStoreUtil.setPostponeUniqueIndexes(true)

    @JvmStatic
    fun toPersistentId(entity: Entity?): EntityId? = entity?.id

    @JvmStatic
    fun fromPersistentId(id: EntityId?): Entity = getTransientStore().threadSessionOrThrow.getEntity(requireNotNull(id))

    /** Whether the entity is of the type or of one of its subtypes. */
    @JvmStatic
    fun _instanceOf(entity: Entity?, entityType: String): Boolean {
        if (entity == null) return false
        val node = XdModel[entity.type] ?: return entity.type == entityType
        return node.isSubtypeOf(entityType)
    }

    @JvmStatic
    fun cast(entity: Any?, entityType: String): Entity? {
        if (entity != null && (entity !is Entity || !_instanceOf(entity, entityType))) {
            throw ClassCastException("$entity is not $entityType")
        }
        return entity as Entity?
    }

    @JvmStatic
    fun getStore(): TransientEntityStore = getTransientStore()
}
