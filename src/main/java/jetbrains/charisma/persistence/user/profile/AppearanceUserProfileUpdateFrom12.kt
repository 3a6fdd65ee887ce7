/*
 * Unbound reference to uiTheme on this package's AppearanceUserProfile, which takes the profile as
 * an argument on each get and set call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppearanceUserProfileUpdateFrom12 : MutablePropertyReference1Impl(AppearanceUserProfile::class.java, "uiTheme", "getUiTheme()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as AppearanceUserProfile).uiTheme
    }

    /**
     * A null value fails the String cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AppearanceUserProfile).uiTheme = value as String
    }
}
