package jetbrains.youtrack.core.security

/**
 * A cache of permissions that is dropped when roles change.
 */
interface SecurityCache {
    fun invalidate()

    fun waitForPermissionCacheRecalculation()
}
