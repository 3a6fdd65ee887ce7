/*
 * Exposes the profile's lastOpenedReactionsFeed value, a long as the J descriptor shows, as a
 * mutable property forwarding to the receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class LastOpenedReactionsFeedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "lastOpenedReactionsFeed",
    "getLastOpenedReactionsFeed()J",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).lastOpenedReactionsFeed
    }

    /**
     * Any Number is accepted and converted, so Int 42 is stored as 42L and Double 3.7 truncates to
     * 3; null or a non-number throws.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).lastOpenedReactionsFeed =
            (value as Number).toLong()
    }
}
