/*
 * Reads and writes the uiPickerSeen flag of the AppearanceUserProfile held as the receiver,
 * through the get and set of a mutable property reference.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileUiPickerSeen(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "uiPickerSeen", "getUiPickerSeen()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).uiPickerSeen
    }

    /**
     * A null or non-Boolean value fails the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).uiPickerSeen = value as Boolean
    }
}
