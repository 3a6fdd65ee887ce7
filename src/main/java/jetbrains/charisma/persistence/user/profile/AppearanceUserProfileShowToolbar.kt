/*
 * Bound mutable reference to showToolbar of the AppearanceUserProfile fixed at construction. Get
 * and set both go through a cast of that receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowToolbar(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showToolbar", "getShowToolbar()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showToolbar
    }

    /**
     * Null or non-Boolean input throws at the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showToolbar = value as Boolean
    }
}
