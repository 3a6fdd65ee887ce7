package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Unlike the boolean references, this one carries a String and accepts null.
 */
private class AttachmentsSortingReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "attachmentsSorting", "getAttachmentsSorting()Ljava/lang/String;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).attachmentsSorting

    /**
     * Null is written through unchanged; any non-String value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).attachmentsSorting = value as String?
    }
}
