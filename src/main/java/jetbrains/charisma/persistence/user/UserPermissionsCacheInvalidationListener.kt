package jetbrains.charisma.persistence.user

import jetbrains.charisma.persistence.security.UserPermissionChangeListener
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.security.SecurityCacheContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * Drops the cached permissions when a user's permissions change.
 */
@Component("userPermissionsCacheInvalidateListener")
class UserPermissionsCacheInvalidationListener : UserPermissionChangeListener {
    override fun permissionsChanged() = (ServiceLocator.getBean("securityCacheContainer") as SecurityCacheContainer).invalidate()

    /**
     * The caches hold all users together, so they are dropped whole.
     */
    override fun permissionsChanged(users: Sequence<XdUser>) = permissionsChanged()
}
