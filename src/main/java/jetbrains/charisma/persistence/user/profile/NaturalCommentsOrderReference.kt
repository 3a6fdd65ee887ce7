/*
 * Exposes isNaturalCommentsOrder of an AppearanceUserProfile receiver as a bound mutable property
 * reference; set accepts only a non-null Boolean, and anything else throws before writing.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class NaturalCommentsOrderReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "isNaturalCommentsOrder", "isNaturalCommentsOrder()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).isNaturalCommentsOrder
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).isNaturalCommentsOrder = value as Boolean
    }
}
