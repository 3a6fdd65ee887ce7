/*
 * Exposes isExceptionsExpanded of an AppearanceUserProfile receiver through a bound mutable
 * property reference, reading and writing the profile's Boolean directly on each call.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ExceptionsExpandedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "isExceptionsExpanded", "isExceptionsExpanded()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).isExceptionsExpanded

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).isExceptionsExpanded = value as Boolean
    }
}
