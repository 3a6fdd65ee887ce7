/*
 * Binds the attachmentsListLayout Boolean of an AppearanceUserProfile receiver to a mutable
 * property reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class AttachmentsListLayoutReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "attachmentsListLayout", "getAttachmentsListLayout()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).attachmentsListLayout

    /**
     * A null or non-Boolean value fails the cast before the profile is touched.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).attachmentsListLayout = value as Boolean
    }
}
