/*
 * Bound mutable property reference over the hideCommentAttachments Boolean of an
 * AppearanceUserProfile, with both accessors casting the receiver on every call.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class HideCommentAttachmentsReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "hideCommentAttachments", "getHideCommentAttachments()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).hideCommentAttachments
    /**
     * A null value fails the Boolean cast.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).hideCommentAttachments = value as Boolean
    }
}
