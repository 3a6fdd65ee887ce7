/*
 * Mutable property reference to the MailSendProtocol field of EmailSettings, reading and writing
 * it through a cast of the untyped receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import jetbrains.charisma.persistent.globalSettings.MailSendProtocol
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailMailProtocolProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "mailProtocol",
    "getMailProtocol()Ljetbrains/charisma/persistent/globalSettings/MailSendProtocol;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as EmailSettings).mailProtocol

    /**
     * The value must already be a MailSendProtocol constant; null or a raw string fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).mailProtocol = value as MailSendProtocol
    }
}
