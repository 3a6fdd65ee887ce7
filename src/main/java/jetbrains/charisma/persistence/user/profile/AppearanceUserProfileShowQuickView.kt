/*
 * Bound mutable reference to showQuickView of the AppearanceUserProfile captured at construction.
 * Get reads the flag and set writes it.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowQuickView(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showQuickView", "getShowQuickView()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showQuickView
    }

    /**
     * Requires a non-null Boolean; anything else fails at the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showQuickView = value as Boolean
    }
}
