/*
 * A singleton, mutable property reference to hideEmbeddedAttachments, reading and writing it on
 * the AppearanceUserProfile passed to each call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object HideEmbeddedAttachmentsRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "hideEmbeddedAttachments", "getHideEmbeddedAttachments()Z", 0
) {
    /**
     * The Boolean is returned boxed as Any?, which the untyped get contract of the base class
     * requires.
     */
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).hideEmbeddedAttachments
    }

    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).hideEmbeddedAttachments = v as Boolean
    }
}
