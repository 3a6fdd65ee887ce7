/*
 * A singleton, mutable property reference to compactMode, with the AppearanceUserProfile passed
 * per call rather than held.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CompactModeRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "compactMode", "getCompactMode()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceUserProfile).compactMode

    /**
     * Throws when the receiver is not an AppearanceUserProfile or the value is not a Boolean.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceUserProfile).compactMode = value as Boolean }
}
