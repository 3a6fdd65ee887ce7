/*
 * Wraps a pair of callbacks as a MessageSendListener, passing each event's arguments straight
 * through.
 */
package jetbrains.youtrack.api.notifications

import org.springframework.stereotype.Component

@Component("mailSendListenerFactory")
class MailSendListenerFactory {
    /**
     * The callbacks run on the thread that sends the mail.
     */
    fun createContainerAwareListener(onSuccess: (String, String) -> Unit, onError: (Throwable) -> Unit): MessageSendListener =
        object : MessageSendListener {
            // The call resolves to the onSuccess parameter, a local, ahead of this member, so it
            // does not recurse.
            override fun onSuccess(recipient: String, subject: String) = onSuccess(recipient, subject)

            override fun onError(e: Throwable) = onError(e)
        }
}
