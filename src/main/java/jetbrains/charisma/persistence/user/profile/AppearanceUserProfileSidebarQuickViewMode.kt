/*
 * Bound mutable reference to sidebarQuickViewMode, a Boolean on the AppearanceUserProfile captured
 * at construction. Get reads it and set replaces it.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileSidebarQuickViewMode(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "sidebarQuickViewMode", "getSidebarQuickViewMode()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).sidebarQuickViewMode
    }

    /**
     * The cast rejects null and non-Boolean values with an exception.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).sidebarQuickViewMode = value as Boolean
    }
}
