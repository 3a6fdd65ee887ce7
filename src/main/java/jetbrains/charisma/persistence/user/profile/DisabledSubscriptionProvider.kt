/*
 * Each call creates a disabledSubscriptionFeed reference bound to the profile the owner holds
 * right then, and returns it as a Boolean property.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class DisabledSubscriptionProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        DisabledSubscriptionReference(owner.profile) as KMutableProperty0<Boolean>
}
