/*
 * Wraps the profile's isDuplicateClusterNotificationsEnabled flag in a mutable property reference;
 * both accessors cast the stored receiver, so a receiver of another type fails on first use.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DuplicateClusterNotificationsEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isDuplicateClusterNotificationsEnabled",
    "isDuplicateClusterNotificationsEnabled()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isDuplicateClusterNotificationsEnabled
    }

    /**
     * A value that is null or not a Boolean throws ClassCastException before the flag is written.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isDuplicateClusterNotificationsEnabled =
            value as Boolean
    }
}
