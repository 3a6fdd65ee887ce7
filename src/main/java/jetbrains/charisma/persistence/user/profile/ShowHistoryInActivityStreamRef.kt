/*
 * A singleton, mutable property reference to showHistoryInActivityStream; one shared instance
 * works on every AppearanceUserProfile passed to it.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ShowHistoryInActivityStreamRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "showHistoryInActivityStream", "getShowHistoryInActivityStream()Z", 0
) {
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).showHistoryInActivityStream
    }

    /**
     * The value must be a non-null Boolean; otherwise the cast throws before anything is assigned.
     */
    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).showHistoryInActivityStream = v as Boolean
    }
}
