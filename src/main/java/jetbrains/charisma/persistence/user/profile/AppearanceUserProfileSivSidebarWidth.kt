/*
 * Bound mutable reference to the Int sivSidebarWidth of one AppearanceUserProfile. Get returns it
 * boxed, and set stores a converted number.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileSivSidebarWidth(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "sivSidebarWidth", "getSivSidebarWidth()I", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).sivSidebarWidth
    }

    /**
     * Any Number is accepted and narrowed by toInt, so 240.7 stores 240. A null value throws at
     * the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).sivSidebarWidth = (value as Number).toInt()
    }
}
