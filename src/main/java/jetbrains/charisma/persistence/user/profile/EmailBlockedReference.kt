/*
 * Presents the profile's isEmailBlocked flag as a mutable property reference that forwards each
 * read and write to its receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class EmailBlockedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isEmailBlocked",
    "isEmailBlocked()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isEmailBlocked
    }

    /**
     * The cast admits only a non-null Boolean; anything else throws.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isEmailBlocked =
            value as Boolean
    }
}
