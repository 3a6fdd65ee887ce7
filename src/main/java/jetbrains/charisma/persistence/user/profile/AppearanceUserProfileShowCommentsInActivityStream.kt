/*
 * Exposes the Boolean isShowCommentsInActivityStream of the AppearanceUserProfile fixed at
 * construction as a mutable property reference. Get and set each cast the stored receiver afresh.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowCommentsInActivityStream(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowCommentsInActivityStream", "isShowCommentsInActivityStream()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowCommentsInActivityStream
    }

    /**
     * Passing null or a non-Boolean value fails at the cast, so the flag is left unchanged.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowCommentsInActivityStream = value as Boolean
    }
}
