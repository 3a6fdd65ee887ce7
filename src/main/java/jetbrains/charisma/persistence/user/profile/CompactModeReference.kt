/*
 * Bound mutable property reference over an AppearanceUserProfile's compactMode Boolean; the
 * receiver is cast on each get and set, so a wrong receiver fails only at access time.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class CompactModeReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "compactMode", "getCompactMode()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).compactMode

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).compactMode = value as Boolean
    }
}
