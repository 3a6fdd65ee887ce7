/*
 * Binds the profile's isAutoWatchOnUpdate flag to a mutable property reference; get and set both
 * cast the stored receiver to the API profile type first.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AutoWatchOnUpdateReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isAutoWatchOnUpdate",
    "isAutoWatchOnUpdate()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnUpdate
    }

    /**
     * Passing null or a non-Boolean here throws instead of changing the flag.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnUpdate =
            value as Boolean
    }
}
