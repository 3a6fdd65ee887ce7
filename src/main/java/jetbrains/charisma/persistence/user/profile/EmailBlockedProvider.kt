/*
 * Builds a fresh isEmailBlocked reference on every call, tied to the profile the owner holds at
 * that time.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class EmailBlockedProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        EmailBlockedReference(owner.profile) as KMutableProperty0<Boolean>
}
