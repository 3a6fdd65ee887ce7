/*
 * Bound mutable property reference over the quickViewWidth Int of an AppearanceUserProfile; set
 * narrows any Number with toInt, so 600L stores 600 and null throws.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class QuickViewWidthReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "quickViewWidth", "getQuickViewWidth()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).quickViewWidth
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).quickViewWidth = (value as Number).toInt()
    }
}
