/*
 * Exposes the replyTo address of EmailSettings as a mutable property reference whose get and set
 * cast the receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailReplyToProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "replyTo", "getReplyTo()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).replyTo
    }
    /**
     * The nullable cast lets a null value clear the reply-to address.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).replyTo = value as String?
    }
}
