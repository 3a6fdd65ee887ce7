/*
 * Bound mutable property reference over the lastUsedColor String of an AppearanceUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class LastUsedColorReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "lastUsedColor", "getLastUsedColor()Ljava/lang/String;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).lastUsedColor
    /**
     * The cast is to a non-null String, so null or a non-String throws, and the color cannot be
     * cleared through set.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).lastUsedColor = value as String
    }
}
