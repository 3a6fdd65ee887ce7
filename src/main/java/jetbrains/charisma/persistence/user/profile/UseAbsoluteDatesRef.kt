/*
 * A mutable property reference bound at construction to one receiver. It reads and writes
 * isUseAbsoluteDates on the api-package AppearanceUserProfile, so get and set take no receiver
 * argument.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseAbsoluteDatesRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isUseAbsoluteDates", "isUseAbsoluteDates()Z", 0) {

    override fun get(): Any? = (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isUseAbsoluteDates

    /**
     * The stored receiver is cast on every call, so a wrong receiver type surfaces at first use,
     * not at construction.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isUseAbsoluteDates = value as Boolean
    }
}
