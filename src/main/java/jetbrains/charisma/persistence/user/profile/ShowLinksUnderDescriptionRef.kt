/*
 * A singleton, mutable property reference that reads and writes showLinksUnderDescription on the
 * AppearanceUserProfile given to each call.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ShowLinksUnderDescriptionRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "showLinksUnderDescription", "getShowLinksUnderDescription()Z", 0
) {
    /**
     * Throws when the receiver is not an AppearanceUserProfile; the Boolean comes back boxed as
     * Any?.
     */
    override fun get(p: Any?): Any? {
        return (p as AppearanceUserProfile).showLinksUnderDescription
    }

    override fun set(p: Any?, v: Any?) {
        (p as AppearanceUserProfile).showLinksUnderDescription = v as Boolean
    }
}
