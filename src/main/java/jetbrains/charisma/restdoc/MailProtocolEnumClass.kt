/*
 * Supplies MailSendProtocol as the Kotlin class of the mail protocol enum.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.MailSendProtocol
import kotlin.reflect.KClass

internal object MailProtocolEnumClass : () -> KClass<*> {
    override fun invoke(): KClass<*> = MailSendProtocol::class
}
