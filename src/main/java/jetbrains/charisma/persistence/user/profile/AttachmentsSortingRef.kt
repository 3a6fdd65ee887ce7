/*
 * A singleton, mutable property reference to the String-valued attachmentsSorting of an
 * AppearanceUserProfile, which is supplied with each get or set call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentsSortingRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "attachmentsSorting", "getAttachmentsSorting()Ljava/lang/String;", 0
) {
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).attachmentsSorting
    }

    /**
     * A null or non-String value fails the cast before the assignment, so nothing is written.
     */
    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).attachmentsSorting = v as String
    }
}
