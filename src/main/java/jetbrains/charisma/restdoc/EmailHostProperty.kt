/*
 * Exposes the host of EmailSettings as a mutable property reference whose get and set cast the
 * receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailHostProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "host", "getHost()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).host
    }
    /**
     * Unlike from, this cast accepts null, so the host can be cleared.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).host = value as String?
    }
}
