// Stand-in for the kotlinx.dnq ORM layer (outside code): entity helpers of the older generated code.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity

object EntityOperations {
    @JvmStatic
    fun <T : Entity> equals(a: T?, b: Any?): Boolean = when {
        a == null -> b == null
        b !is Entity -> false
        else -> a.id == b.id
    }

    @JvmStatic
    fun isRemoved(entity: Entity?): Boolean = when (entity) {
        null -> true
        is TransientEntity -> entity.isRemoved || !exists(entity)
        else -> !exists(entity)
    }

    private fun exists(entity: Entity) = try {
        entity.store.let { (it as? jetbrains.exodus.database.TransientEntityStore)?.threadSession?.getEntity(entity.id) }
        true
    } catch (e: jetbrains.exodus.entitystore.EntityRemovedInDatabaseException) {
        false
    }

    @JvmStatic
    fun hasChanges(entity: Entity?, property: String): Boolean = (entity as? TransientEntity)?.hasChanges(property) ?: false

    @JvmStatic
    fun hasChanges(entity: Entity?): Boolean = (entity as? TransientEntity)?.hasChanges() ?: false

    @JvmStatic
    fun remove(entity: Entity?) {
        entity?.let { TransientStoreUtil.reattach(it).delete() }
    }
}

object TransientStoreUtil {
    @Volatile
    private var postponeUniqueIndexes = false

    /** While set, unique values are checked only when this is turned off again (bulk data changes). */
    @JvmStatic
    fun setPostponeUniqueIndexes(postpone: Boolean) {
        postponeUniqueIndexes = postpone
    }

    @JvmStatic
    fun isPostponeUniqueIndexes() = postponeUniqueIndexes

    @JvmStatic
    fun abort(session: TransientStoreSession?) {
        if (session != null && !session.isFinished) session.abort()
    }

    @JvmStatic
    fun commit(session: TransientStoreSession?) {
        if (session != null && !session.isFinished) session.commit()
    }

    /** The entity as an entity of the current session. */
    @JvmStatic
    fun reattach(entity: Entity): TransientEntity {
        val session = jetbrains.teamsys.dnq.runtime.util.DnqUtils.getTransientStore().threadSessionOrThrow
        return session.newEntity(entity)
    }

    @JvmStatic
    fun snapshotOf(entity: TransientEntity): TransientEntity {
        val session = (entity as? TransientEntityImpl)?.session ?: reattach(entity).let { (it as TransientEntityImpl).session }
        return session.transientChangesTracker.getSnapshotEntity(entity)
    }
}
