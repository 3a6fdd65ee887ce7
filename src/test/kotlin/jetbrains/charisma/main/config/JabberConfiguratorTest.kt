package jetbrains.charisma.main.config

import java.net.ServerSocket
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.notifications.MessageSendListener
import jetbrains.youtrack.api.notifications.jabber.YoutrackJabberService
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.jivesoftware.smack.SmackException
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JabberConfiguratorTest {
    /**
     * What sending a Jabber message ends with: the error, or null.
     */
    private fun send(): Throwable? {
        var error: Throwable? = null
        (ServiceLocator.getBean("jabberService") as YoutrackJabberService).send("someone@localhost", "test", object : MessageSendListener {
            override fun onSuccess(recipient: String, subject: String) {}
            override fun onError(e: Throwable) { error = e }
        })
        return error
    }

    @Test
    fun `the configurators set the Jabber sender to the stored server`() {
        TestStart.started
        assertTrue(send() is IllegalStateException)
        val closedPort = ServerSocket(0).use { it.localPort }
        transactional {
            xdNotificationsConfig.apply { jabberServer = "localhost"; jabberPort = closedPort; jabberLogin = "tracker"; jabberPassword = "secret" }
            youtrackConfigurators.configure()
        }
        val error = send()
        // no other test reckons with a Jabber server
        transactional { xdNotificationsConfig.jabberServer = null; youtrackConfigurators.configure() }
        assertTrue(error is SmackException.ConnectionException, error.toString())
    }
}
