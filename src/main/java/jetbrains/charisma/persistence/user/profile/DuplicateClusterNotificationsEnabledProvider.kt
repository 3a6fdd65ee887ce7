/*
 * Each invocation reads the owner's profile and wraps it in a new reference to
 * isDuplicateClusterNotificationsEnabled, returned as a Boolean property.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class DuplicateClusterNotificationsEnabledProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        DuplicateClusterNotificationsEnabledReference(owner.profile) as KMutableProperty0<Boolean>
}
