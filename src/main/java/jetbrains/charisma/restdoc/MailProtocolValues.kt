/*
 * Returns all MailSendProtocol constants in declaration order as a new array each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.MailSendProtocol

internal object MailProtocolValues : () -> Array<MailSendProtocol> {
    override fun invoke(): Array<MailSendProtocol> = MailSendProtocol.values()
}
