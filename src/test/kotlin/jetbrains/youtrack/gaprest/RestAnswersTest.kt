package jetbrains.youtrack.gaprest

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestAnswersTest {
    /**
     * Sends a request as root: the body it answers, failing unless the status is [status].
     */
    private fun answer(method: String, path: String, body: String? = null, status: Int = 200): String {
        val (actual, text) = TestStart.request(method, path, body, user = "root")
        assertEquals(status, actual, "$method $path: $text")
        return text
    }

    @Test
    fun `entity types that the security service has no rule for answer by their own checks`() {
        assertTrue(answer("GET", "admin/globalSettings/shortcutSettings/shortcuts?fields=id").contains("\"id\":\"Default\""))
        assertTrue(answer("GET", "admin/globalSettings/localeSettings?fields=shortcutScheme(name)").contains("\"shortcutScheme\":{\"name\":"))
        // a job is posted as the subclass its $type names, of the abstract user job: with no tag, it is not permitted
        val refused = """{"error":"Forbidden","error_description":"You are not allowed to perform this operation."}"""
        assertEquals(refused, answer("POST", "admin/jobs?fields=name", """{"${'$'}type":"DeleteTagUserJob"}""", 403))
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"Answered"}""")["id"].asText()
        answer("DELETE", "tags/$tag", status = 204)
        val jobs = answer("GET", "admin/jobs?fields=state(name)")
        assertTrue(Regex("\\{\"state\":\\{\"name\":\"[A-Z_]+\",\"\\\$type\":\"UserJobState\"},\"\\\$type\":\"DeleteTagUserJob\"}").containsMatchIn(jobs), jobs)
    }

    @Test
    fun `a collection's filter picks its elements, and a filter lambda takes the entity it is asked about`() {
        // a draft is left out of the issues of a tag and of a project
        val project = TestStart.postProject("Answers", "ANS")
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"Picked"}""")["id"].asText()
        val draft = TestStart.json("POST", "users/me/drafts?fields=id", """{"project":{"id":"$project"},"summary":"draft"}""")["id"].asText()
        assertTrue(answer("POST", "users/me/drafts/$draft/tags?fields=id", """{"id":"$tag"}""").contains(tag))
        assertEquals("[]", answer("GET", "tags/$tag/issues?fields=id"))
        assertEquals("{\"issues\":[],\"\$type\":\"IssueTag\"}", answer("GET", "tags/$tag?fields=issues(id)"))
        assertEquals("[]", answer("GET", "admin/projects/$project/issues?fields=id"))
        assertTrue(answer("GET", "watchRules?fields=watchFolder(id)").contains("\"watchFolder\":{\"id\":"))
    }
}
