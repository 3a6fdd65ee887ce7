/*
 * Wraps the quickViewColumns string list of an AppearanceUserProfile in a bound mutable property
 * reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class QuickViewColumnsReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "quickViewColumns", "getQuickViewColumns()Ljava/util/List;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).quickViewColumns

    /**
     * Null passes the nullable cast and then throws at !!.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).quickViewColumns = (value as MutableList<String>?)!!
    }
}
