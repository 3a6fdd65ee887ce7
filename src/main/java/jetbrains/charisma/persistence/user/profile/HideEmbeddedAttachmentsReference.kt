/*
 * Bound mutable property reference over the hideEmbeddedAttachments Boolean of an
 * AppearanceUserProfile; set casts value to Boolean, so null or another type throws instead of
 * writing.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class HideEmbeddedAttachmentsReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "hideEmbeddedAttachments", "getHideEmbeddedAttachments()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).hideEmbeddedAttachments
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).hideEmbeddedAttachments = value as Boolean
    }
}
