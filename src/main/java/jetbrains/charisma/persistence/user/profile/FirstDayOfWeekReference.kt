/*
 * Wraps the firstDayOfWeek Int of an AppearanceUserProfile receiver in a mutable property
 * reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class FirstDayOfWeekReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "firstDayOfWeek", "getFirstDayOfWeek()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).firstDayOfWeek
    /**
     * Accepts any Number and narrows it with toInt, so 2L becomes 2 and 1.9 becomes 1; null or a
     * non-Number throws.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).firstDayOfWeek = (value as Number).toInt()
    }
}
