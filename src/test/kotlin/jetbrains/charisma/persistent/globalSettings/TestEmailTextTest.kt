/*
 * Sends the test e-mail to a minimal SMTP sink on a free local port, then checks the subject and
 * body that the sink received. The sink runs in a CompletableFuture and accepts one connection. It
 * answers 220 on connect, 354 to DATA, 221 to QUIT and 250 to every other line, and it collects
 * the message lines up to the lone dot. The test points the e-mail settings at the sink's port,
 * asks for the test e-mail, and waits up to a minute for the text.
 */
package jetbrains.charisma.persistent.globalSettings

import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TestEmailTextTest {
    @Test
    fun `the test e-mail that reaches an SMTP server says it is a test from the base URL to its recipient`() {
        TestStart.started
        // Port 0 lets the system pick a free port, which is read back as localPort for the
        // settings.
        val sink = ServerSocket(0)
        val mail = CompletableFuture.supplyAsync {
            // The listening socket is closed as soon as its one connection is accepted, and the
            // connection is closed once the text is returned.
            sink.use { it.accept() }.use { socket ->
                val lines = socket.getInputStream().bufferedReader().lineSequence().iterator()
                val out = socket.getOutputStream().writer()
                fun reply(code: Int) = out.apply { write("$code sink\r\n"); flush() }
                val text = StringBuilder()
                reply(220)
                while (lines.hasNext()) when (lines.next()) {
                    "DATA" -> { reply(354); lines.asSequence().takeWhile { it != "." }.forEach { text.appendLine(it) }; reply(250) }
                    "QUIT" -> { reply(221); break }
                    else -> reply(250)
                }
                text.toString()
            }
        }
        val settings = "admin/globalSettings/notificationSettings/emailSettings"
        TestStart.json("POST", "$settings?fields=id", """{"isEnabled":true,"host":"127.0.0.1","port":${sink.localPort},"from":"tracker@example.com","anonymous":true}""")
        val answer = TestStart.json("POST", "$settings/testEmail", """{"testEmail":"mail-test@example.com"}""")
        assertTrue(answer["succeeded"].asBoolean(), answer.toString())
        val recipient = TestStart.json("GET", "users/me?fields=name")["name"].asText()
        val text = mail.get(1, TimeUnit.MINUTES)
        assertTrue(text.contains("Subject: Test message from http://localhost:8080"), text)
        assertTrue(text.contains("This is a test message from http://localhost:8080 to $recipient."), text)
    }
}
