/*
 * Reads and writes the showTooltips flag of the AppearanceUserProfile captured as the receiver,
 * through the get and set of a mutable property reference.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowTooltips(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showTooltips", "getShowTooltips()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showTooltips
    }

    /**
     * The value must be a Boolean; null throws instead of changing the flag.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showTooltips = value as Boolean
    }
}
