/*
 * A singleton, mutable property reference to showSidebarResizerTip, with the AppearanceUserProfile
 * passed to each get or set.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ShowSidebarResizerTipRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "showSidebarResizerTip", "getShowSidebarResizerTip()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceUserProfile).showSidebarResizerTip

    /**
     * A null or non-Boolean value, or a receiver of another type, makes the cast throw.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceUserProfile).showSidebarResizerTip = value as Boolean }
}
