/*
 * Wraps the liteUiFilters string list of an AppearanceUserProfile in a bound mutable property
 * reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class LiteUiFiltersReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "liteUiFilters", "getLiteUiFilters()Ljava/util/List;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).liteUiFilters
    /**
     * This cast does not check element types, and a null list throws at the !! instead.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).liteUiFilters = (value as MutableList<String>?)!!
    }
}
