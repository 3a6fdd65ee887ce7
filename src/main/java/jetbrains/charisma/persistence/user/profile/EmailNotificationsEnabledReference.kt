/*
 * Exposes the profile's isEmailNotificationsEnabled flag as a reflectable mutable property; the Z
 * descriptor marks a boolean getter, and accessors cast the receiver to the API profile type.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class EmailNotificationsEnabledReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isEmailNotificationsEnabled",
    "isEmailNotificationsEnabled()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isEmailNotificationsEnabled
    }

    /**
     * A null or non-Boolean value throws here, so the flag keeps its old value.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isEmailNotificationsEnabled =
            value as Boolean
    }
}
