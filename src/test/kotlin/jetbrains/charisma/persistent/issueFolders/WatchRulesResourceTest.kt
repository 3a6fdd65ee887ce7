/*
 * Checks the watch-rule REST endpoint end to end through TestStart. Each test reads root's id from
 * users/me, builds a JSON body naming an owner and a folder, and posts it to watchRules. The
 * private request helper sends every call as root, asserts the status and parses the answer. The
 * second test counts root's rules on a folder before and after a refused post.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WatchRulesResourceTest {
    /**
     * Root's request to [path]: its JSON answer, which must come with [status].
     */
    private fun request(method: String, path: String, body: String? = null, status: Int = 200): JsonNode {
        // Read only for its side effect; the value is unused.
        TestStart.started
        val (answered, answer) = TestStart.request(method, path, body, user = "root")
        // The answer text is the assertion message, so a wrong status shows what the server
        // replied.
        assertEquals(status, answered, answer)
        return jacksonObjectMapper().readTree(answer)
    }

    @Test
    fun `a watch rule is made for the posted folder and owner`() {
        val root = request("GET", "users/me?fields=id")["id"].asText()
        val tag = request("POST", "tags?fields=id", """{"name":"Watched"}""")["id"].asText()
        // The ${'$'} escape puts a literal $type key in the JSON, which marks the folder as an
        // IssueTag.
        val rule = request("POST", "watchRules?fields=id,owner(login)", """{"owner":{"id":"$root"},"watchFolder":{"id":"$tag","${'$'}type":"IssueTag"}}""")
        assertEquals("root", rule["owner"]["login"].asText())
        // The tag's watchRules must hold exactly the new rule's id, as a one-element list.
        assertEquals(listOf(rule["id"].asText()), request("GET", "tags/$tag?fields=watchRules(id)")["watchRules"].map { it["id"].asText() })
        // Appending -0 to the tag id gives an id the test expects to match no folder, so the post
        // must answer 404.
        request("POST", "watchRules", """{"owner":{"id":"$root"},"watchFolder":{"id":"$tag-0","${'$'}type":"IssueTag"}}""", status = 404)
    }

    @Test
    fun `the guest makes no watch rule for root`() {
        val root = request("GET", "users/me?fields=id")["id"].asText()
        // With user = null the list is read as the guest, and the first saved query listed becomes
        // the folder.
        val folder = TestStart.json("GET", "savedQueries?fields=id", user = null)[0]["id"].asText()
        // A local function so that it can be rerun after the refused post. It counts root's rules
        // on that saved query.
        fun rootsRules() = request("GET", "watchRules?fields=owner(login),watchFolder(id)").count { it["owner"]["login"].asText() == "root" && it["watchFolder"]["id"].asText() == folder }
        val before = rootsRules()
        val body = """{"owner":{"id":"$root"},"watchFolder":{"id":"$folder","${'$'}type":"SavedQuery"}}"""
        // No user is passed, so the post goes as the default user, and 403 is expected.
        assertEquals(403, TestStart.request("POST", "watchRules", body).first)
        // Equal counts show that the refusal stored nothing.
        assertEquals(before, rootsRules())
    }
}
