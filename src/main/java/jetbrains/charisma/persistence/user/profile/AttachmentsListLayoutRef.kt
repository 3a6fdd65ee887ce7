/*
 * A singleton, mutable property reference that reads and writes attachmentsListLayout on whichever
 * AppearanceUserProfile each call passes in.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AttachmentsListLayoutRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "attachmentsListLayout", "getAttachmentsListLayout()Z", 0
) {
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).attachmentsListLayout
    }

    /**
     * Both casts throw when the receiver is not an AppearanceUserProfile or the value is null or
     * not a Boolean.
     */
    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).attachmentsListLayout = v as Boolean
    }
}
