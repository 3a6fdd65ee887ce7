/*
 * Presents the profile's disabledSubscriptionFeed flag as a mutable property reference; get and
 * set each cast the receiver to the API profile type before use.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DisabledSubscriptionReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "disabledSubscriptionFeed",
    "getDisabledSubscriptionFeed()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledSubscriptionFeed
    }

    /**
     * A null or non-Boolean argument fails this cast and leaves the flag untouched.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledSubscriptionFeed =
            value as Boolean
    }
}
