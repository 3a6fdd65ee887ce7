/*
 * A singleton, mutable property reference to sidebarQuickViewMode, applied to the
 * AppearanceUserProfile that each call supplies.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SidebarQuickViewModeRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "sidebarQuickViewMode", "getSidebarQuickViewMode()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceUserProfile).sidebarQuickViewMode

    /**
     * Throws when the receiver is not an AppearanceUserProfile or the value is not a Boolean.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceUserProfile).sidebarQuickViewMode = value as Boolean }
}
