/*
 * Singleton, unbound reference to distractionFreeMode of this package's AppearanceUserProfile. The
 * same instance serves any profile passed to get or set.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppearanceUserProfileUpdateFrom11 : MutablePropertyReference1Impl(AppearanceUserProfile::class.java, "distractionFreeMode", "getDistractionFreeMode()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as AppearanceUserProfile).distractionFreeMode
    }

    /**
     * The value must be a non-null Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AppearanceUserProfile).distractionFreeMode = value as Boolean
    }
}
