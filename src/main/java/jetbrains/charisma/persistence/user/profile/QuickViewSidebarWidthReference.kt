/*
 * Binds the quickViewSidebarWidth Int of an AppearanceUserProfile to a mutable property reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class QuickViewSidebarWidthReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "quickViewSidebarWidth", "getQuickViewSidebarWidth()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).quickViewSidebarWidth
    /**
     * Any Number works because toInt truncates, so 250.5f is stored as 250.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).quickViewSidebarWidth = (value as Number).toInt()
    }
}
