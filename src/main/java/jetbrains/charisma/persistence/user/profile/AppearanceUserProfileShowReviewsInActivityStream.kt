/*
 * Gives get and set access to isShowReviewsInActivityStream on the AppearanceUserProfile held as
 * the receiver, in the same pattern as the other activity-stream flag references here.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowReviewsInActivityStream(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowReviewsInActivityStream", "isShowReviewsInActivityStream()Z", 0) {
    /**
     * Because the receiver is cast here, a receiver of the wrong type is only detected on first
     * access.
     */
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowReviewsInActivityStream
    }

    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowReviewsInActivityStream = value as Boolean
    }
}
