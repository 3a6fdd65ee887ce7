/*
 * Hands out a new disabledSystemFeed reference per call, bound to the owner's profile as read at
 * that moment.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class DisabledSystemProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        DisabledSystemReference(owner.profile) as KMutableProperty0<Boolean>
}
