/*
 * A mutable property reference bound to a single receiver that is given at construction. It gets
 * and sets useMarkdownEditor on the api-package AppearanceUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseMarkdownEditorRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "useMarkdownEditor", "getUseMarkdownEditor()Z", 0) {

    override fun get(): Any? = (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useMarkdownEditor

    /**
     * Both the stored receiver and the value are cast here, so a wrong type or a null value
     * throws.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useMarkdownEditor = value as Boolean
    }
}
