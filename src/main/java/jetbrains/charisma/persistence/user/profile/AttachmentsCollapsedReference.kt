/*
 * Exposes the attachmentsCollapsed flag of the AppearanceUserProfile passed as receiver as a bound
 * mutable property reference; both get and set cast that receiver on every call.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class AttachmentsCollapsedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "attachmentsCollapsed", "getAttachmentsCollapsed()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).attachmentsCollapsed

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).attachmentsCollapsed = value as Boolean
    }
}
