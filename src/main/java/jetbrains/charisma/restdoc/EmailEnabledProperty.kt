/*
 * Exposes the isEnabled flag of EmailSettings as a mutable property reference whose get and set
 * cast an untyped receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailEnabledProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "isEnabled", "isEnabled()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).isEnabled
    }
    /**
     * A null or non-Boolean value fails the cast before the flag changes.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).isEnabled = value as Boolean
    }
}
