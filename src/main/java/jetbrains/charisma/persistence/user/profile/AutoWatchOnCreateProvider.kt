/*
 * Each call hands out a new mutable property reference tied to the owner's profile, read at call
 * time, so later profile changes are seen.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class AutoWatchOnCreateProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        AutoWatchOnCreateReference(owner.profile) as KMutableProperty0<Boolean>
}
