/*
 * Unbound mutable reference to expandChangesInActivityStream of this package's
 * AppearanceUserProfile. As a singleton object it holds no receiver, so each get and set call
 * names the profile.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppearanceUserProfileUpdateFrom10 : MutablePropertyReference1Impl(AppearanceUserProfile::class.java, "expandChangesInActivityStream", "getExpandChangesInActivityStream()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as AppearanceUserProfile).expandChangesInActivityStream
    }

    /**
     * Both the receiver and the value are cast, so a wrong profile type or a null value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AppearanceUserProfile).expandChangesInActivityStream = value as Boolean
    }
}
