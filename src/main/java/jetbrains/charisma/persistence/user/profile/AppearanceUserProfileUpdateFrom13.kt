/*
 * Singleton mutable reference to linksPanelExpanded of whichever AppearanceUserProfile from this
 * package is passed in. It keeps no receiver of its own.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppearanceUserProfileUpdateFrom13 : MutablePropertyReference1Impl(AppearanceUserProfile::class.java, "linksPanelExpanded", "getLinksPanelExpanded()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as AppearanceUserProfile).linksPanelExpanded
    }

    /**
     * Throws on a null or non-Boolean value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AppearanceUserProfile).linksPanelExpanded = value as Boolean
    }
}
