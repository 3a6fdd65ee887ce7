/*
 * Turns the profile's disabledDirectFeed flag into a mutable property reference whose accessors
 * forward to the receiver; the Z descriptor marks a boolean getter.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DisabledDirectReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "disabledDirectFeed",
    "getDisabledDirectFeed()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledDirectFeed
    }

    /**
     * Casting to Boolean means null or another type raises ClassCastException here.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).disabledDirectFeed =
            value as Boolean
    }
}
