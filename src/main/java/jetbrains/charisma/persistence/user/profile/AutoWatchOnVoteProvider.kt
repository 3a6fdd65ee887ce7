/*
 * Returns a new isAutoWatchOnVote reference per call; the unchecked cast holds because that
 * reference only carries a Boolean.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.reflect.KMutableProperty0

internal class AutoWatchOnVoteProvider(private val owner: NotificationsUserProfile) : () -> KMutableProperty0<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): KMutableProperty0<Boolean> =
        AutoWatchOnVoteReference(owner.profile) as KMutableProperty0<Boolean>
}
