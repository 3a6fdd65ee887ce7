/*
 * Exposes isShowWorkItemsInActivityStream of the AppearanceUserProfile given at construction
 * through get and set, casting the stored receiver on every call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowWorkItemsInActivityStream(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowWorkItemsInActivityStream", "isShowWorkItemsInActivityStream()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowWorkItemsInActivityStream
    }

    /**
     * Only a non-null Boolean is accepted; anything else throws before the write.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowWorkItemsInActivityStream = value as Boolean
    }
}
