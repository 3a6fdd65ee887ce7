/*
 * Binds isShowPropertiesOnTheLeft of one AppearanceUserProfile, so it can be read through get and
 * replaced through set like any mutable property reference.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowPropertiesOnTheLeft(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowPropertiesOnTheLeft", "isShowPropertiesOnTheLeft()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowPropertiesOnTheLeft
    }

    /**
     * The untyped value is cast to Boolean; null or another type throws.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowPropertiesOnTheLeft = value as Boolean
    }
}
