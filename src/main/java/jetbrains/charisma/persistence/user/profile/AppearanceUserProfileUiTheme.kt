/*
 * Bound mutable reference to the String uiTheme of the AppearanceUserProfile given at
 * construction. Get returns the current value and set assigns a new one.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileUiTheme(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "uiTheme", "getUiTheme()Ljava/lang/String;", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).uiTheme
    }

    /**
     * The cast to a non-null String makes a null value throw instead of being stored.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).uiTheme = value as String
    }
}
