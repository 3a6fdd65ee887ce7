/*
 * Checks that refusals raised by the server's own code reach REST clients as JSON. The error is
 * Bad Request or Not Found, and the code's exact message is the error_description. The id of a
 * deleted tag supplies ids that name no live entity. An invalid shortcuts file uploaded as
 * multipart is checked by prefix only; each listed refusal is then sent as root and compared
 * whole.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestErrorsTest {
    @Test
    fun `the code's own refusals answer 400 or 404 with the code's message`() {
        TestStart.started
        // The tag is created and deleted in one transaction and only its id string is kept. It is
        // used both where a project is expected and as a folder id.
        val removedTag = transactional { XdIssueTag.new { name = "Gone"; owner = XdUser.findUser("root")!! }.let { it.delete(); it.entity.id.toString() } }
        val refusals = listOf(
            Triple("POST", "tags", "{}") to (400 to "Required field name of XdIssueTag is undefined"),
            Triple("POST", "admin/globalSettings/license", """{"username":"x","license":"abc"}""") to (400 to "LicenseChecker.License_is_invalid"),
            Triple("POST", "admin/globalSettings/notificationSettings/emailSettings", """{"mailProtocol":"CARRIER_PIGEON"}""") to
                (400 to "Cannot deserialize value of type `jetbrains.charisma.persistent.globalSettings.MailSendProtocol` from String \"CARRIER_PIGEON\": not one of the values accepted for Enum class: [SMTP_TLS, SMTPS, SMTP]"),
            Triple("POST", "visibilityGroups?fields=visibilityGroups(id)", """{"projects":[{"id":"$removedTag"}]}""") to (404 to "Entity with id $removedTag not found"),
            Triple("GET", "sortedIssues?folderId=$removedTag", null) to (404 to "IssueTag[$removedTag] was removed."),
        )
        val (status, body) = TestStart.request("POST", "admin/globalSettings/shortcutSettings/shortcuts", user = "root", files = mapOf("keys.json" to "keys".toByteArray()))
        assertEquals(400, status, body)
        // Only a prefix is compared: the message key is joined directly to the JSON parser's own
        // message, whose tail is left unchecked.
        assertTrue(body.startsWith("{\"error\":\"Bad Request\",\"error_description\":\"ImportShortcutsDialog.JSON_file_is_not_validUnrecognized token 'keys'"), body)
        for ((request, expected) in refusals) {
            val (status, body) = TestStart.request(request.first, request.second, request.third, user = "root")
            // The expected body is derived from the status: 400 gives Bad Request and any other
            // status gives Not Found. ObjectMapper JSON-escapes the message, so the quotes in the
            // enum message match.
            assertEquals(expected.first to "{\"error\":\"${if (expected.first == 400) "Bad Request" else "Not Found"}\",\"error_description\":${ObjectMapper().writeValueAsString(expected.second)}}",
                status to body, request.toString())
        }
    }
}
