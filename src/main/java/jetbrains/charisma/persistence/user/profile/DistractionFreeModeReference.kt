/*
 * Binds the isDistractionFreeMode Boolean of an AppearanceUserProfile to a mutable property
 * reference whose getter signature uses the is-prefixed form.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class DistractionFreeModeReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "isDistractionFreeMode", "isDistractionFreeMode()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).isDistractionFreeMode

    /**
     * Casting null or a non-Boolean throws before any write.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).isDistractionFreeMode = value as Boolean
    }
}
