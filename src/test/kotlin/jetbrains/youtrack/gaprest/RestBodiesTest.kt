/*
 * Tests how request bodies are applied. A description range sent to issuesGetter is echoed in the
 * answer but not stored. Collections named in a body (feature flag groups, issue tags, tag watch
 * rules) replace the stored ones, but one unknown id refuses the whole body with 404 and changes
 * nothing. Issue links resolve by id or readable id, and a job can be renamed. Calls run as root
 * except where a request names no user.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RestBodiesTest {
    /**
     * Root's request that is refused: its status and the error it describes.
     */
    private fun refusal(path: String, body: String): Pair<Int, String> =
        TestStart.request("POST", path, body, user = "root").let { (status, answer) -> status to ObjectMapper().readTree(answer)["error_description"].asText() }

    /**
     * Reads the array named property from the JSON answer at path and collects each element's
     * field as text, in the answer's order.
     */
    private fun values(path: String, property: String, field: String) = TestStart.json("GET", path)[property].map { it[field].asText() }

    @Test
    fun `issuesGetter answers the description range each issue was sent, and stores none`() {
        val project = TestStart.postProject("Ranges", "RNG")
        val (first, second) = listOf("first", "second").map { TestStart.postIssue(project, it, "text of $it") }
        // The third entry's id has -9 appended and matches no issue; it is skipped rather than
        // refused, since only two issues come back.
        val answer = TestStart.json("POST", "issuesGetter?fields=idReadable,descriptionRange(startOffset,endOffset)",
            """[{"id":"$first"},{"id":"$second","descriptionRange":{"start":2,"end":6}},{"id":"$second-9"}]""")
        assertEquals("""[{"idReadable":"RNG-1","descriptionRange":null,"${'$'}type":"Issue"},""" +
            """{"idReadable":"RNG-2","descriptionRange":{"startOffset":2,"endOffset":6,"${'$'}type":"Range"},"${'$'}type":"Issue"}]""", answer.toString())
        // The range sent in the body lives only in that one answer: a later read of the issue
        // finds none.
        assertEquals("null", TestStart.json("GET", "issues/$second?fields=descriptionRange")["descriptionRange"].toString())
    }

    @Test
    fun `a feature flag's groups in its body are the stored ones, and an unknown one changes nothing`() {
        val flag = "admin/featureFlags/jetbrains.youtrack.feature.privateAgentCommentByDefault?fields=userGroups(name)"
        val (readers, writers) = listOf("Flag Readers", "Flag Writers").map { TestStart.json("POST", "groups?fields=id", """{"name":"$it"}""")["id"].asText() }
        TestStart.json("POST", flag, """{"userGroups":[{"id":"$readers"},{"id":"$writers"}]}""")
        // The refusal comes before any change, so both stored groups remain in their stored order.
        assertEquals(404 to "Entity with id $readers-9 not found", refusal(flag, """{"userGroups":[{"id":"$readers-9"}]}"""))
        assertEquals(listOf("Flag Readers", "Flag Writers"), values(flag, "userGroups", "name"))
        // Clears the flag's groups again so the flag keeps no groups once the test ends.
        TestStart.json("POST", flag, """{"userGroups":[]}""")
    }

    @Test
    fun `an issue's tags in its body are the stored ones, and an unknown one changes nothing`() {
        val issue = TestStart.postIssue(TestStart.postProject("Body Tags", "BTG"), "tagged")
        val (red, blue) = listOf("body-red", "body-blue").map { TestStart.json("POST", "tags?fields=id", """{"name":"$it"}""")["id"].asText() }
        TestStart.json("POST", "issues/$issue?fields=id", """{"tags":[{"id":"$red"},{"id":"$blue"}]}""")
        // The valid blue tag listed first is not applied either: the whole body is refused, so red
        // and blue stay as stored.
        assertEquals(404 to "Entity with id $red-9 not found", refusal("issues/$issue", """{"tags":[{"id":"$blue"},{"id":"$red-9"}]}"""))
        assertEquals(listOf("body-red", "body-blue"), values("issues/$issue?fields=tags(name)", "tags", "name"))
    }

    @Test
    fun `an issue is linked by the id or the readable id its body names, and a body naming none is refused`() {
        val project = TestStart.postProject("Named Links", "NLK")
        val third = listOf("first", "second", "third").map { TestStart.postIssue(project, it) }.last()
        val relates = TestStart.json("GET", "issueLinkTypes?fields=id,name").first { it["name"].asText() == "Relates" }["id"].asText()
        val linked = "issues/NLK-1/links/$relates/issues?fields=idReadable"
        TestStart.json("POST", linked, """{"idReadable":"NLK-2"}""")
        TestStart.json("POST", linked, """{"id":"$third"}""")
        // A body with neither id answers 400, while a readable id that matches no issue answers
        // 404.
        assertEquals(400 to "Issue id is required", refusal(linked, "{}"))
        assertEquals(404 to "Issue not found", refusal(linked, """{"idReadable":"NLK-9"}"""))
        assertEquals(listOf("NLK-2", "NLK-3"), TestStart.json("GET", linked).map { it["idReadable"].asText() }.sorted())
    }

    @Test
    fun `a tag's watch rules replaced through its body delete the rule they drop and keep the one they name`() {
        val root = TestStart.json("GET", "users/me?fields=id")["id"].asText()
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"body-watched"}""")["id"].asText()
        val dropped = TestStart.json("POST", "watchRules?fields=id", """{"owner":{"id":"$root"},"watchFolder":{"id":"$tag","${'$'}type":"IssueTag"}}""")["id"].asText()
        val owner = """{"owner":{"id":"$root"}}"""
        // A rule given with only an owner is created new. The answer lists a single rule, so
        // posting the list replaced the dropped rule rather than adding to it.
        val kept = TestStart.json("POST", "tags/$tag?fields=watchRules(id)", """{"watchRules":[$owner]}""")["watchRules"].single()["id"].asText()
        // Keeps the rule named by id and adds a fresh owner-only one, which gives two rules with
        // the kept one first.
        TestStart.json("POST", "tags/$tag?fields=id", """{"watchRules":[{"id":"$kept"},$owner]}""")
        val rules = values("tags/$tag?fields=watchRules(id)", "watchRules", "id")
        assertEquals(listOf(kept, 2), listOf(rules.first(), rules.size))
        // The dropped rule was deleted, not just unlinked: naming it now answers 404, and the list
        // stays as it was read.
        assertEquals(404 to "Entity with id $dropped not found", refusal("tags/$tag", """{"watchRules":[{"id":"$dropped"}]}"""))
        assertEquals(rules, values("tags/$tag?fields=watchRules(id)", "watchRules", "id"))
    }

    @Test
    fun `a job is renamed by a body that names no type`() {
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"body-job"}""")["id"].asText()
        assertEquals(204, TestStart.request("DELETE", "tags/$tag", user = "root").first)
        TestStart.endedJobs { "body-job" in it }
        val job = TestStart.json("GET", "admin/jobs?fields=id,name").first { "body-job" in it["name"].asText() }["id"].asText()
        TestStart.json("POST", "admin/jobs/$job?fields=id", """{"name":"body job renamed"}""")
        // Unlike the others, this request names no user. It is refused with 404, and the name
        // stays as root set it.
        assertEquals(404, TestStart.request("POST", "admin/jobs/$job", """{"name":"guest's"}""").first)
        assertEquals("body job renamed", TestStart.json("GET", "admin/jobs/$job?fields=name")["name"].asText())
    }
}
