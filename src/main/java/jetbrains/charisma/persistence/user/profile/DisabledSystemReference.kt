/*
 * Exposes the profile's disabledSystemFeed flag as a reflectable mutable property whose getter and
 * setter forward directly to the construction-time receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DisabledSystemReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "disabledSystemFeed",
    "getDisabledSystemFeed()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledSystemFeed
    }

    /**
     * Only a non-null Boolean passes this cast; anything else throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledSystemFeed =
            value as Boolean
    }
}
