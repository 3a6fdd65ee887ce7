/*
 * Each call wraps the owner's current profile in a new lastOpenedReactionsFeed reference and
 * returns it as a Long property.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class LastOpenedReactionsFeedProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Long> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Long> =
        LastOpenedReactionsFeedReference(owner.profile) as KMutableProperty0<Long>
}
