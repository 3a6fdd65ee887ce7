/*
 * Mutable property reference to the Boolean anonymous flag of EmailSettings, cast from the untyped
 * receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailAnonymousProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "anonymous", "getAnonymous()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as EmailSettings).anonymous

    /**
     * A null or non-Boolean value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).anonymous = value as Boolean
    }
}
