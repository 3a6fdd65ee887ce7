package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Unlike the boolean references, this one carries a String.
 */
private class AttachmentsSortingReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "attachmentsSorting", "getAttachmentsSorting()Ljava/lang/String;", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).attachmentsSorting

    /**
     * Any non-String value, null too, throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).attachmentsSorting = value as String
    }
}
