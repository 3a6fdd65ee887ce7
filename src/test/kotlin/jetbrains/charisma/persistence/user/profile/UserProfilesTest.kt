/*
 * Checks the general and notifications profiles of users/me over REST. A dedicated user, made once
 * through the lazy user property, takes the changes, and request sends each call with that user's
 * credentials and parses the answer as JSON. The guest, reached by requests that name no user, is
 * refused any change to either profile.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserProfilesTest {
    companion object {
        /**
         * Credentials of a user of its own, whose profiles the tests change.
         */
        private val user by lazy {
            TestStart.started
            transactional { XdUser.new { login = "profiled"; fullName = "Pro Filed"; password = MessageDigestUtil.sha256("secret") } }
            "profiled:secret"
        }
    }

    /**
     * The user's request to `users/me/profiles/[path]`: its status and JSON answer.
     */
    private fun request(method: String, path: String, body: String? = null): Pair<Int, JsonNode> {
        val (status, answer) = TestStart.request(method, "users/me/profiles/$path", body, user = user)
        // The whole answer is parsed as JSON, including the answers of refused calls.
        return status to jacksonObjectMapper().readTree(answer)
    }

    @Test
    fun `the general profile takes the posted time zone, locale and date format, and refuses an unknown zone`() {
        val format = "youtrack.datefieldformat.short_dayfirst_with_time"
        val body = """{"timezone":{"id":"Asia/Tokyo"},"locale":{"id":"en_US"},"dateFieldFormat":{"id":"$format"}}"""
        assertEquals(200, request("POST", "general", body).first)
        // An unknown zone id is refused with 400, and the values posted before stay, as the read
        // below shows.
        assertEquals(400, request("POST", "general", """{"timezone":{"id":"Mars/Olympus"}}""").first)
        val profile = request("GET", "general?fields=timezone(id),locale(id),dateFieldFormat(id)").second
        assertEquals("Asia/Tokyo", profile["timezone"]["id"].asText())
        assertEquals("en_US", profile["locale"]["id"].asText())
        assertEquals(format, profile["dateFieldFormat"]["id"].asText())
    }

    @Test
    fun `the notifications profile changes what is posted and keeps the rest`() {
        val fields = "?fields=emailNotificationsEnabled,notifyOnOwnChanges,autoWatchOnComment"
        val before = request("GET", "notifications$fields").second
        // Only the e-mail flag is posted, flipped from its current value; the other two flags must
        // read back unchanged.
        val posted = """{"emailNotificationsEnabled":${!before["emailNotificationsEnabled"].asBoolean()}}"""
        assertEquals(200, request("POST", "notifications", posted).first)
        val after = request("GET", "notifications$fields").second
        assertEquals(!before["emailNotificationsEnabled"].asBoolean(), after["emailNotificationsEnabled"].asBoolean())
        // The JSON nodes are compared whole, so if a field is missing on both sides the two still
        // count as equal.
        assertEquals(before["notifyOnOwnChanges"], after["notifyOnOwnChanges"])
        assertEquals(before["autoWatchOnComment"], after["autoWatchOnComment"])
    }

    @Test
    fun `the guest's profiles refuse a change`() {
        // No lazy property runs in this test, so the server is started here.
        TestStart.started
        val format = """{"dateFieldFormat":{"id":"youtrack.datefieldformat.short_dayfirst_with_time"}}"""
        // These requests name no user, so they go out as the guest, which gets 403 from both
        // profiles.
        assertEquals(403, TestStart.request("POST", "users/me/profiles/general", format).first)
        assertEquals(403, TestStart.request("POST", "users/me/profiles/notifications", """{"notifyOnOwnChanges":true}""").first)
    }
}
