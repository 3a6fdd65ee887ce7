/*
 * Presents the profile's isAutoWatchOnFieldSet flag as a reflectable mutable property; the
 * descriptor ending in Z marks a boolean getter.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AutoWatchOnFieldSetReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    jetbrains.youtrack.api.user.NotificationsUserProfile::class.java,
    "isAutoWatchOnFieldSet",
    "isAutoWatchOnFieldSet()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnFieldSet
    }

    /**
     * Only a non-null Boolean gets through the cast, so the flag never receives another type.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.NotificationsUserProfile).isAutoWatchOnFieldSet =
            value as Boolean
    }
}
