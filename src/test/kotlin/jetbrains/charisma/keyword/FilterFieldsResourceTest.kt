/*
 * Calls the filterFields REST resource through TestStart as root and checks the field list, value
 * suggestions by prefix, context projects, link fields and issue-id suggestions. Each test parses
 * the JSON with Jackson and checks either the status code or the ids listed.
 */
package jetbrains.charisma.keyword

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.URLEncoder
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FilterFieldsResourceTest {
    /**
     * What `GET path` answers root: the status and the JSON.
     */
    private fun get(path: String): Pair<Int, JsonNode> =
        TestStart.request("GET", path, user = "root").let { (status, body) -> status to jacksonObjectMapper().readTree(body) }

    /**
     * The ids of the fields listed for the parameters.
     */
    private fun ids(parameters: String) = get("filterFields?fields=id,name&$parameters").second.map { it["id"].asText() }

    @Test
    fun `the search fields are offered and a field suggests the values that begin with the prefix`() {
        // Only a subset is checked, since other fields may be listed too; the message shows the
        // full list.
        assertTrue(ids("").containsAll(listOf("Project", "By", "Tag")), ids("").toString())
        // The list must be exact, so guest is the only user whose id begins with gu.
        assertEquals(listOf("guest"), get("filterFields/By?fields=values(id)&prefix=gu").second["values"].map { it["id"].asText() })
    }

    @Test
    fun `one context project drops the project field and an unknown one is refused`() {
        // The project is created first so that FF resolves as a context project.
        TestStart.postProject("Fields", "FF")
        val ids = ids("fieldTypes=predefined&fld=FF")
        assertTrue("Project" !in ids && "By" in ids, ids.toString())
        // An unknown project short name makes the request fail with 400.
        assertEquals(400, get("filterFields?fieldTypes=predefined&fld=NOPE").first)
    }

    @Test
    fun `a suggested value of several words is braced, so that its query runs`() {
        TestStart.request("POST", "savedQueries", body = """{"name":"Two words","query":"by: root"}""", user = "root")
        // The prefix two finds the saved search Two words, even though the letter case differs.
        val query = get("filterFields/Saved%20search?fields=values(query)&prefix=two").second["values"].single()["query"].asText()
        // Both the field name and the value contain a space, so each is wrapped in braces.
        assertEquals("{Saved search}: {Two words}", query)
        // The query is URL-encoded, and a 200 shows that the braced form parses.
        assertEquals(200, get("sortedIssues?query=${URLEncoder.encode(query, "UTF-8")}&fields=tree(id)").first)
    }

    @Test
    fun `link fields are listed and found by the id they answer`() {
        // The Relates to field is found by name, because the test does not know its id in advance.
        val relates = get("filterFields?fieldTypes=link&fields=id,name").second.single { it["name"].asText() == "Relates to" }["id"].asText()
        assertEquals(relates, get("filterFields/$relates?fields=id").second["id"].asText())
        // Appending x to the id names no field, so the resource answers 404.
        assertEquals(404, get("filterFields/${relates}x?fields=id").first)
    }

    @Test
    fun `an issue id suggests the issues whose number begins with its number, up to the last issue`() {
        val project = TestStart.postProject("Ten issues", "TEN")
        (1..10).forEach { TestStart.postIssue(project, "issue $it") }
        // Of ten issues, the prefix TEN-1 matches only numbers 1 and 10, because no issue 11 or
        // above exists.
        assertEquals(listOf("TEN-1", "TEN-10"), get("filterFields/Links?fields=values(id)&prefix=TEN-1").second["values"].map { it["id"].asText() })
    }
}
