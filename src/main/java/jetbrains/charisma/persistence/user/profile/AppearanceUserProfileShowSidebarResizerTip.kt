/*
 * Mutable property reference bound to showSidebarResizerTip of one AppearanceUserProfile. Reads
 * return the current flag and writes replace it.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowSidebarResizerTip(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showSidebarResizerTip", "getShowSidebarResizerTip()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showSidebarResizerTip
    }

    /**
     * The value is cast to Boolean, so null or another type throws before any write.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showSidebarResizerTip = value as Boolean
    }
}
