/*
 * Wraps the profile's isAutoWatchOnCreate flag as a mutable property reference whose reads and
 * writes go straight to the receiver fixed at construction.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AutoWatchOnCreateReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isAutoWatchOnCreate",
    "isAutoWatchOnCreate()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnCreate
    }

    /**
     * A null or non-Boolean value fails the cast with a ClassCastException, and so does a receiver
     * that is not the API profile type.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnCreate =
            value as Boolean
    }
}
