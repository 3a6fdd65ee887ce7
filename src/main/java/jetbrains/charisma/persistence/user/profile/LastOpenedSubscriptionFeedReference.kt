/*
 * Wraps the profile's lastOpenedSubscriptionFeed long, marked J in the descriptor, as a mutable
 * property reference whose accessors forward to the construction-time receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class LastOpenedSubscriptionFeedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "lastOpenedSubscriptionFeed",
    "getLastOpenedSubscriptionFeed()J",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).lastOpenedSubscriptionFeed
    }

    /**
     * Widening through Number lets Int or Long arguments through: an Int 7 becomes 7L, a Double
     * 9.9 becomes 9, and null throws.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).lastOpenedSubscriptionFeed =
            (value as Number).toLong()
    }
}
