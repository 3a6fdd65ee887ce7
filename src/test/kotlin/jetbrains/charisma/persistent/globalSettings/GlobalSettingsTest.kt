/*
 * Checks the admin global settings resource over REST as root. It covers the stored settings, the
 * appearance defaults, the locale and shortcut scheme, test e-mail and Jabber messages, server
 * shortcuts, the update check and the logo. request starts the server, appends a path to
 * admin/globalSettings and parses the JSON answer. Several tests post a default value back at the
 * end, so later tests do not see their changes. The update check is observed through a log4j
 * appender that is attached to the checker's logger only while that test runs.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.maintenance.checkUpdate.UpdateCheckerImpl
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.transactional
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.Logger
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Property
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GlobalSettingsTest {
    /**
     * Root's request to `admin/globalSettings/[path]`: its status and its JSON answer.
     */
    private fun request(method: String, path: String, body: String? = null): Pair<Int, JsonNode> {
        TestStart.started
        // The path is appended as given, so it is empty for the root object or begins with / or ?.
        val (status, answer) = TestStart.request(method, "admin/globalSettings$path", body, user = "root")
        return status to jacksonObjectMapper().readTree(answer)
    }

    @Test
    fun `admin global settings read and write the stored settings`() {
        val (status, answer) = request("POST", "", """{"notificationSettings":{"emailSettings":{"isEnabled":true,"port":2525}}}""")
        assertEquals(200, status, answer.toString())
        val settings = request("GET", "?fields=systemSettings(baseUrl),notificationSettings(emailSettings(port))").second
        assertEquals("http://localhost:8080", settings["systemSettings"]["baseUrl"].asText())
        assertEquals(2525, settings["notificationSettings"]["emailSettings"]["port"].asInt())
    }

    @Test
    fun `the default time zone and date format are the ones posted, and an unknown zone is refused`() {
        val format = "youtrack.datefieldformat.short_dayfirst_with_time"
        val posted = request("POST", "/appearanceSettings", """{"timeZone":{"id":"Europe/Berlin"},"dateFieldFormat":{"id":"$format"}}""")
        assertEquals(200, posted.first, posted.second.toString())
        // An unknown zone id is refused with 400, and Europe/Berlin stays in place, as the read
        // below shows.
        assertEquals(400, request("POST", "/appearanceSettings", """{"timeZone":{"id":"Mars/Olympus"}}""").first)
        val settings = request("GET", "/appearanceSettings?fields=timeZone(id),dateFieldFormat(id,pattern)").second
        assertEquals("Europe/Berlin", settings["timeZone"]["id"].asText())
        // The pattern of this format id puts the day first and the time after the date.
        assertEquals("dd/MM/yyyy HH:mm", settings["dateFieldFormat"]["pattern"].asText())
        // Sets the default zone back to the JVM's default zone, so later tests do not see
        // Europe/Berlin.
        request("POST", "/appearanceSettings", """{"timeZone":{"id":"${DateTimeZone.getDefault().id}"}}""")
    }

    @Test
    fun `the server locale and shortcut scheme are the ones posted, and unknown ones are refused`() {
        // de_DE is refused with 400 and an unknown scheme name with 404, both before a valid pair
        // is posted.
        assertEquals(400, request("POST", "/localeSettings", """{"locale":{"id":"de_DE"}}""").first)
        assertEquals(404, request("POST", "/localeSettings", """{"shortcutScheme":{"name":"NONE"}}""").first)
        val posted = request("POST", "/localeSettings", """{"locale":{"id":"en_US"},"shortcutScheme":{"name":"SLAVIC"}}""")
        assertEquals(200, posted.first, posted.second.toString())
        assertEquals("en_US", request("GET", "/localeSettings?fields=locale(id)").second["locale"]["id"].asText())
        // The scheme is not among the fields read, so it is checked on the stored application
        // metadata.
        assertEquals("SLAVIC", transactional { xdApplicationMetaData.shortcutScheme.name })
        // Posts the DEFAULT scheme back for later tests.
        request("POST", "/localeSettings", """{"shortcutScheme":{"name":"DEFAULT"}}""")
    }

    @Test
    fun `test messages read the posted address`() {
        // An empty body names no address, so it gets 400.
        assertEquals(400, request("POST", "/notificationSettings/emailSettings/testEmail", "{}").first)
        val badSender = request("POST", "/notificationSettings/emailSettings/testEmail", """{"testEmail":"a@example.com","settings":{"isEnabled":true,"from":"a@@b","host":"localhost"}}""")
        // The sender a@@b cannot be parsed, so the answer is 400 with this message key in
        // error_description.
        assertEquals(400 to "SingleSmtpAdressWrapper.Cannot_parse_email_address", badSender.first to badSender.second["error_description"].asText())
        val path = "/notificationSettings/jabberSettings/testJabber"
        // With no account given, the Jabber test answers with an error key; with an account but no
        // server set, it answers with the text checked next.
        assertEquals("JabberSettingsResource.test_jabber_address_is_required", request("POST", path, "{}").second["error_description"].asText())
        assertEquals("No Jabber server is set", request("POST", path, """{"testJabberAccount":"peter@example.com"}""").second["error_description"].asText())
    }

    @Test
    fun `the server's shortcuts posted with the global settings are the ones read back`() {
        TestStart.started
        val shortcuts = "admin/globalSettings/shortcutSettings/shortcuts"
        // The exported default shortcuts are renamed to GlobalKeys and uploaded, so a scheme of
        // that name exists before it is posted below.
        val upload = TestStart.request("GET", "$shortcuts/export").second.replace("SuppliedShortcuts.Default", "GlobalKeys").toByteArray()
        assertEquals(200, TestStart.request("POST", shortcuts, user = "root", files = mapOf("GlobalKeys.json" to upload)).first)
        // The finally block sets the server shortcuts back to Default even if an assertion fails.
        try {
            val posted = request("POST", "", """{"shortcutSettings":{"serverShortcuts":"GlobalKeys_id"}}""")
            assertEquals(200, posted.first, posted.second.toString())
            assertEquals("GlobalKeys_id", request("GET", "/shortcutSettings?fields=serverShortcuts").second["serverShortcuts"].asText())
        } finally {
            request("POST", "/shortcutSettings", """{"serverShortcuts":"Default"}""")
        }
    }

    @Test
    fun `an update check is started by posting that it runs`() {
        val checks = mutableListOf<String>()
        // The appender records each formatted message and is started before it is attached.
        val appender = object : AbstractAppender("checks", null, null, true, Property.EMPTY_ARRAY) {
            override fun append(event: LogEvent) { checks += event.message.formattedMessage }
        }.apply { start() }
        // The cast to the log4j core Logger is what makes addAppender available.
        val logger = LogManager.getLogger(UpdateCheckerImpl::class.java) as Logger
        logger.addAppender(appender)
        try {
            // Posting isChecking false must log nothing, and posting true must log exactly one
            // message, which is taken as the sign that a check ran.
            assertEquals(200, request("POST", "/updateInfo", """{"isChecking":false}""").first)
            assertEquals(emptyList<String>(), checks)
            assertEquals(200, request("POST", "/updateInfo", """{"isChecking":true}""").first)
            assertEquals(1, checks.size, checks.toString())
        } finally {
            // The appender is removed even when an assertion fails, so later tests do not write
            // into this list.
            logger.removeAppender(appender)
        }
    }

    @Test
    fun `an uploaded logo answers the url read back`() {
        for (name in listOf("first.png", "second.png")) {
            // The url is read before each upload so the check below can show that the upload
            // changed it.
            val before = request("GET", "/appearanceSettings/logo?fields=url").second["url"].asText()
            val (status, answer) = TestStart.request("POST", "admin/globalSettings/appearanceSettings/logo", user = "root", files = mapOf(name to name.toByteArray()))
            assertEquals(200, status, answer)
            val url = request("GET", "/appearanceSettings/logo?fields=url").second["url"].asText()
            // The upload's answer must carry the url read back, and that url must differ from the
            // one before; over two uploads, this also makes the second url differ from the first.
            assertEquals(url to true, jacksonObjectMapper().readTree(answer)["url"].asText() to (url != before))
        }
        // Deleting the logo answers 204.
        assertEquals(204, TestStart.request("DELETE", "admin/globalSettings/appearanceSettings/logo", user = "root").first)
    }
}
