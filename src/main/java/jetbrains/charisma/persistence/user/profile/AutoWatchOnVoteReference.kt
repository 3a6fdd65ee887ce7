/*
 * Exposes the profile's isAutoWatchOnVote flag as a mutable property, forwarding each read and
 * write to the receiver given at construction.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AutoWatchOnVoteReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isAutoWatchOnVote",
    "isAutoWatchOnVote()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnVote
    }

    /**
     * The unchecked Boolean cast rejects null and other types with ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnVote =
            value as Boolean
    }
}
