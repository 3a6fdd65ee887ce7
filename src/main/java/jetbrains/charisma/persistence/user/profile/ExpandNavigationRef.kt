/*
 * A singleton, mutable property reference that gets and sets expandNavigation on the
 * AppearanceUserProfile given to each call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ExpandNavigationRef: MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "expandNavigation", "getExpandNavigation()Z", 0
) {
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).expandNavigation
    }

    /**
     * A wrong receiver type or a null or non-Boolean value throws at the cast and leaves the
     * profile unchanged.
     */
    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).expandNavigation = v as Boolean
    }
}
