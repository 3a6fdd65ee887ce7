package jetbrains.youtrack.core.security.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCache
import jetbrains.youtrack.core.security.security
import org.springframework.stereotype.Component

/**
 * Per user, the projects where each permission is granted, computed on first use and dropped on
 * [invalidate].
 */
@Component("permissionCache")
class PermissionCache : SecurityCache {
    private val byUser = ConcurrentHashMap<EntityId, Map<Permission, List<Entity>>>()
    private val generation = AtomicLong()

    /**
     * Called at start, once the data is migrated: what was computed before is dropped.
     */
    fun init() = invalidate()

    fun getPermissionToProject(user: Entity): Map<Permission, List<Entity>> {
        byUser[user.id]?.let { return it }
        val gen = generation.get()
        val computed = security.getPermissionToProjectInMemory(user, false)
        val stored = byUser.putIfAbsent(user.id, computed) ?: computed
        if (generation.get() != gen) byUser.remove(user.id, computed)
        return stored
    }

    override fun invalidate() {
        generation.incrementAndGet()
        byUser.clear()
    }

    /**
     * Entries are computed on the asking thread, so there is nothing to wait for.
     */
    override fun waitForPermissionCacheRecalculation() {}
}
