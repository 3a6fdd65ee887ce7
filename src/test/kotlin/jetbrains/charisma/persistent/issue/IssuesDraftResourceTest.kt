package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssuesDraftResourceTest {
    companion object {
        /**
         * Project DRF with two issues, DRF-1 and DRF-2, and its id.
         */
        private val project by lazy {
            TestStart.postProject("Drafted", "DRF").also { p -> repeat(2) { TestStart.postIssue(p, "Issue") } }
        }
    }

    /**
     * Root's request to [path]: its JSON answer, which must come with status 200.
     */
    private fun request(method: String, path: String, body: String? = null): JsonNode {
        val (status, answer) = TestStart.request(method, path, body, user = "root")
        assertEquals(200, status, answer)
        return jacksonObjectMapper().readTree(answer)
    }

    @Test
    fun `a draft is made from the posted summary and project`() {
        for (summary in listOf("First draft", "Second draft")) {
            assertEquals(summary, request("POST", "users/me/drafts?fields=summary", """{"summary":"$summary","project":{"id":"$project"}}""")["summary"].asText())
        }
        val drafts = request("GET", "users/me/drafts?fields=summary,project(shortName)").filter { it["project"]?.get("shortName")?.asText() == "DRF" }
        assertEquals(setOf("First draft", "Second draft"), drafts.map { it["summary"].asText() }.toSet())
    }

    @Test
    fun `a draft comment is made and changed from the posted text`() {
        project
        request("POST", "issues/DRF-1", """{"draftComment":{"text":"first words"}}""")
        request("POST", "issues/DRF-1", """{"draftComment":{"text":"second words"}}""")
        request("POST", "issues/DRF-2", """{"draftComment":{"text":"other words"}}""")
        val texts = request("GET", "issues?query=project:+DRF&fields=idReadable,draftComment(text)").associate { it["idReadable"].asText() to it["draftComment"]["text"].asText() }
        assertEquals(mapOf("DRF-1" to "second words", "DRF-2" to "other words"), texts)
    }
}
