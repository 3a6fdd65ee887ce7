/*
 * Wraps the isExpandChangesInActivityStream Boolean of an AppearanceUserProfile receiver in a
 * mutable property reference, delegating get and set straight to that profile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ExpandChangesInActivityStreamReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "isExpandChangesInActivityStream",
    "isExpandChangesInActivityStream()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).isExpandChangesInActivityStream

    /**
     * The value must be a non-null Boolean or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).isExpandChangesInActivityStream = value as Boolean
    }
}
