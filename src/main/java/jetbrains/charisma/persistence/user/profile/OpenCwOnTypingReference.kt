/*
 * Bound mutable property reference over the openCwOnTyping Boolean of an AppearanceUserProfile;
 * get and set cast the receiver on each call, and set also unboxes the value.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class OpenCwOnTypingReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "openCwOnTyping", "getOpenCwOnTyping()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).openCwOnTyping

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).openCwOnTyping = value as Boolean
    }
}
