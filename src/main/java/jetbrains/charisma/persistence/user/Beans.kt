/*
 * Looks up the cache-invalidation listener bean by its name and casts it to the listener type. A
 * bean of any other type makes the cast throw.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.spring.runtime.ServiceLocator

//todo generate it
fun getUserPermissionsCacheInvalidateListener(): UserPermissionsCacheInvalidationListener {
    return ServiceLocator.getBean("userPermissionsCacheInvalidateListener") as UserPermissionsCacheInvalidationListener
}
