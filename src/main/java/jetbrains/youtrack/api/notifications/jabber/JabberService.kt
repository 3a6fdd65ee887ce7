package jetbrains.youtrack.api.notifications.jabber

import javax.net.ssl.SSLSocketFactory
import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.youtrack.api.notifications.MessageSendListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.springframework.stereotype.Component

/**
 * Sends Jabber messages over XMPP (Smack) as the configured account. The connection is opened by the first message
 * after a configuration, and again once it is lost; a service with no server set fails each message.
 */
@Component("jabberService")
class JabberService : YoutrackJabberService {
    @Volatile
    internal var config: XMPPTCPConnectionConfiguration? = null
    private var connection: XMPPTCPConnection? = null

    @Synchronized
    override fun send(to: String, message: String, listener: MessageSendListener) {
        try {
            val connection = connection?.takeIf { it.isAuthenticated }
                ?: XMPPTCPConnection(config ?: throw IllegalStateException("No Jabber server is set")).also { this.connection?.disconnect(); this.connection = it }
            if (!connection.isAuthenticated) connection.connect().login()
            connection.sendStanza(connection.stanzaFactory.buildMessageStanza().to(to).ofType(Message.Type.chat).setBody(message).build())
            listener.onSuccess(to, "")
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    @Synchronized
    internal fun disconnect() {
        connection?.disconnect()
        connection = null
    }
}

/**
 * Makes Jabber services and sets them to the server and account of a configuration.
 */
@Component("jabberConfigurator")
class JabberServiceConfigurator : JabberSenderConfigurator {
    override fun create(): YoutrackJabberService = JabberService()

    override fun configure(service: YoutrackJabberService, config: JabberConfiguration, reconnect: Boolean) {
        service as JabberService
        if (reconnect) service.disconnect()
        service.config = config.jabberServer?.let { server ->
            XMPPTCPConnectionConfiguration.builder()
                .setHost(server).setPort(config.jabberPort).setXmppDomain(config.jabberServiceName ?: server)
                .setUsernameAndPassword(config.jabberLogin, config.jabberPassword)
                .apply { if (config.jabberLegacySSL) setSocketFactory(SSLSocketFactory.getDefault()) }
                .build()
        }
    }

    override fun disconnect(service: YoutrackJabberService) = (service as JabberService).disconnect()
}
