/*
 * A singleton, mutable property reference to hideCommentAttachments; one shared instance serves
 * every AppearanceUserProfile, because the receiver arrives per call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object HideCommentAttachmentsRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "hideCommentAttachments", "getHideCommentAttachments()Z", 0
) {
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).hideCommentAttachments
    }

    /**
     * Fails on a receiver that is not an AppearanceUserProfile or a value that is not a Boolean.
     */
    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).hideCommentAttachments = v as Boolean
    }
}
