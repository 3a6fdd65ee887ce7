package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound to recognizedTextSidebarExpanded of the receiver fixed at construction. Any receiver other than an
 * AppearanceUserProfile fails on access.
 */
internal class AppearanceUserProfileRecognizedTextSidebarExpanded(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "recognizedTextSidebarExpanded", "getRecognizedTextSidebarExpanded()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).recognizedTextSidebarExpanded
    }

    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).recognizedTextSidebarExpanded = value as Boolean
    }
}
