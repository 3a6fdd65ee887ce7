package jetbrains.youtrack.core.security.cache

import java.util.concurrent.ConcurrentHashMap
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

    /**
     * Called at start, once the data is migrated: what was computed before is dropped.
     */
    fun init() = invalidate()

    fun getPermissionToProject(user: Entity): Map<Permission, List<Entity>> =
            byUser.getOrPut(user.id) { security.getPermissionToProjectInMemory(user, false) }

    override fun invalidate() = byUser.clear()

    /**
     * Entries are computed on the asking thread, so there is nothing to wait for.
     */
    override fun waitForPermissionCacheRecalculation() {}
}
