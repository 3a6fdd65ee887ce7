/*
 * Exposes the port of EmailSettings as a mutable property reference whose get and set cast the
 * receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailPortProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "port", "getPort()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).port
    }
    /**
     * Any Number is accepted and narrowed with toInt, so 25.9 becomes 25.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).port = (value as Number).toInt()
    }
}
