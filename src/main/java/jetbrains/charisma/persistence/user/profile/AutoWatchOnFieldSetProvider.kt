/*
 * Builds a fresh isAutoWatchOnFieldSet property reference on every call, bound to whatever profile
 * the owner holds at that moment.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class AutoWatchOnFieldSetProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        AutoWatchOnFieldSetReference(owner.profile) as KMutableProperty0<Boolean>
}
