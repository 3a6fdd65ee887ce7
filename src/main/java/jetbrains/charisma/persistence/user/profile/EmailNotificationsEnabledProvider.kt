/*
 * Returns a new isEmailNotificationsEnabled reference per call, bound to the owner's profile as
 * read at call time.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class EmailNotificationsEnabledProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        EmailNotificationsEnabledReference(owner.profile) as KMutableProperty0<Boolean>
}
