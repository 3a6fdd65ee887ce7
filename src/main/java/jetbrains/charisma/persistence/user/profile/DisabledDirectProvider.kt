/*
 * On each call, wraps the owner's current profile in a new reference to its disabledDirectFeed
 * flag, typed as a Boolean property.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class DisabledDirectProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        DisabledDirectReference(owner.profile) as KMutableProperty0<Boolean>
}
