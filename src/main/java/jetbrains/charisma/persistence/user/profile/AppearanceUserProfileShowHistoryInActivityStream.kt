/*
 * Reads and writes isShowHistoryInActivityStream on one AppearanceUserProfile, captured as the
 * receiver when the reference is constructed, through the reference's get and set calls.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowHistoryInActivityStream(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowHistoryInActivityStream", "isShowHistoryInActivityStream()Z", 0) {
    /**
     * The receiver is cast on every call, so a receiver of another type fails here rather than at
     * construction.
     */
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowHistoryInActivityStream
    }

    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowHistoryInActivityStream = value as Boolean
    }
}
