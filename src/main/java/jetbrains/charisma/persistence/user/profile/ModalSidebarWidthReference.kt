/*
 * Bound mutable property reference over the modalSidebarWidth Int of an AppearanceUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ModalSidebarWidthReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "modalSidebarWidth", "getModalSidebarWidth()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).modalSidebarWidth
    /**
     * Any Number is narrowed with toInt, so a Double 480.9 is stored as 480.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).modalSidebarWidth = (value as Number).toInt()
    }
}
