/*
 * Adapts two callbacks into a MessageSendListener that drops the recipient and subject on success.
 */
package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.MessageSendListener
import org.springframework.stereotype.Component

@Component("jabberSendListenerFactory")
class JabberSendListenerFactory {
    fun newListener(onSuccess: () -> Unit, onError: (Throwable) -> Unit): MessageSendListener =
        object : MessageSendListener {
            // Recipient and subject are ignored; JabberService reports an empty subject anyway.
            override fun onSuccess(recipient: String, subject: String) = onSuccess()

            override fun onError(e: Throwable) = onError(e)
        }
}
