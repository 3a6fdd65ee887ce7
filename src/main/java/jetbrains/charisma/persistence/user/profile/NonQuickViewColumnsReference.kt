/*
 * Wraps the nonQuickViewColumns string list of an AppearanceUserProfile in a bound mutable
 * property reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class NonQuickViewColumnsReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "nonQuickViewColumns", "getNonQuickViewColumns()Ljava/util/List;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).nonQuickViewColumns

    /**
     * The cast checks only that value is a List, not its elements; null throws at the !!.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).nonQuickViewColumns = (value as MutableList<String>?)!!
    }
}
