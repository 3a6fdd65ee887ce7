/*
 * Declares the mail-sending contract, plus an accessor that resolves the sendingEmailController
 * bean by name and casts it on each read.
 */
package jetbrains.youtrack.notifications

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator

val sendingEmailController: SendingEmailController get() = ServiceLocator.getBean("sendingEmailController") as SendingEmailController

interface SendingEmailController {
    fun trySendMail(
            relatedIssue: Entity? = null, fromPersonal: String? = null, fromEmail: String, email: String, cc: String? = null,
            replyTo: String? = null, subject: String, body: String
    )
}
