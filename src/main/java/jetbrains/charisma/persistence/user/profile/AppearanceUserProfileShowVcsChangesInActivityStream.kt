/*
 * Mutable property reference bound to isShowVcsChangesInActivityStream of one
 * AppearanceUserProfile. Get returns the flag, and set assigns it after casting the untyped value.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowVcsChangesInActivityStream(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowVcsChangesInActivityStream", "isShowVcsChangesInActivityStream()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowVcsChangesInActivityStream
    }

    /**
     * A null or non-Boolean value throws from the cast, and the flag keeps its old state.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowVcsChangesInActivityStream = value as Boolean
    }
}
