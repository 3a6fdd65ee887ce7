/*
 * Bound mutable property reference for the expandNavigation Boolean of an AppearanceUserProfile;
 * get returns the profile's current value and set replaces it after a Boolean cast.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ExpandNavigationReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "expandNavigation", "getExpandNavigation()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).expandNavigation

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).expandNavigation = value as Boolean
    }
}
