/*
 * Mutable property reference bound to isShowLinksUnderDescription of the AppearanceUserProfile
 * given at construction. Both accessors cast the receiver on each call before touching the flag.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowLinksUnderDescription(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowLinksUnderDescription", "isShowLinksUnderDescription()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowLinksUnderDescription
    }

    /**
     * Null or a non-Boolean value fails the cast, and no write happens.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowLinksUnderDescription = value as Boolean
    }
}
