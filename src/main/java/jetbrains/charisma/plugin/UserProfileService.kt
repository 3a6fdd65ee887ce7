/*
 * Extends the user profile provider with a per-operation access check on a user and a search
 * request built for a user.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.api.user.UserProfileProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

interface UserProfileService : UserProfileProvider {
    fun isProfileAccessible(operation: Operation, user: XdUser): Boolean
    fun getSearchRequest(user: XdUser): UserSearchRequest

    companion object {
        /**
         * The value is in milliseconds.
         */
        const val DEFAULT_CLEANUP_INTERVAL = 60000L // 1 minute
    }

}
