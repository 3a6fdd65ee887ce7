package jetbrains.youtrack.api.notifications.jabber

import jetbrains.youtrack.api.notifications.MessageSendListener

/**
 * Sends Jabber (XMPP) messages from the configured account.
 */
interface YoutrackJabberService {
    fun send(to: String, message: String, listener: MessageSendListener)
}
