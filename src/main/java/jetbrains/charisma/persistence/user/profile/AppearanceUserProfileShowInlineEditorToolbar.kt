/*
 * Bound mutable reference to the showInlineEditorToolbar flag of the AppearanceUserProfile passed
 * at construction. Get returns the boxed Boolean and set stores one.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowInlineEditorToolbar(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showInlineEditorToolbar", "getShowInlineEditorToolbar()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showInlineEditorToolbar
    }

    /**
     * Only a Boolean is accepted; null or any other type throws from the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showInlineEditorToolbar = value as Boolean
    }
}
