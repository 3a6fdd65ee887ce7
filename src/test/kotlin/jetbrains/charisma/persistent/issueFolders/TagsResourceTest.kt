/*
 * Checks tags through root's requests to tags: creating a tag and finding it by part of its name,
 * setting and refusing colours, adding tags to issues, handing a tag to the guest, and listing
 * another user's tag only once it is shared. request adds the "tags" prefix and parses the answer
 * as JSON. list builds the query string and returns the listed names as a set. The sharing test
 * makes the guest's tags directly in the store inside asUser.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.URLEncoder
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.persistent.XdIssueTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TagsResourceTest {
    /**
     * Root's request to `tags[path]`: its status and JSON answer.
     */
    private fun request(method: String, path: String, body: String? = null): Pair<Int, JsonNode> {
        TestStart.started
        // path begins with "?" or "/", since it is appended straight after "tags".
        val (status, answer) = TestStart.request(method, "tags$path", body, user = "root")
        return status to jacksonObjectMapper().readTree(answer)
    }

    /**
     * The names that `GET tags?query=&parameters` lists to root.
     */
    private fun list(query: String? = null, parameters: String = ""): Set<String> {
        // fields always comes first and is followed by "&"; the optional query is URL-encoded and
        // added last.
        val (status, answer) = request("GET", "?fields=name&$parameters" + (query?.let { "&query=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
        assertEquals(200, status, answer.toString())
        return answer.map { it["name"].asText() }.toSet()
    }

    @Test
    fun `a created tag is the user's own and is listed, also by a part of its name`() {
        val (status, tag) = request("POST", "?fields=id", """{"name":"Backlog"}""")
        assertEquals(200, status, tag.toString())
        assertEquals("root", request("GET", "/${tag["id"].asText()}?fields=owner(login)").second["owner"]["login"].asText())
        assertTrue("Backlog" in list())
        // The lower-case "backl" finds "Backlog", so matching by part of the name ignores case,
        // and no other tag has that part.
        assertEquals(setOf("Backlog"), list("backl"))
        // Asking for a sorted list does not change which tags match.
        assertEquals(setOf("Backlog"), list("backl", "sort=true"))
    }

    @Test
    fun `a tag's colour is the one posted, and a colour that is no number is refused`() {
        val (_, tag) = request("POST", "?fields=id,color(id)", """{"name":"Coloured","color":{"id":"5"}}""")
        assertEquals("5", tag["color"]["id"].asText())
        val path = "/${tag["id"].asText()}?fields=color(id)"
        assertEquals(200, request("POST", path, """{"color":{"id":"3"}}""").first)
        // A colour id that is not a number is refused with 400, and the read below shows the
        // colour is still 3.
        assertEquals(400, request("POST", path, """{"color":{"id":"red"}}""").first)
        assertEquals("3", request("GET", path).second["color"]["id"].asText())
    }

    @Test
    fun `a stored tag is added to an issue, an unknown one refused`() {
        val project = TestStart.postProject("Labelled", "LBL")
        val issues = listOf("one", "two").map { TestStart.postIssue(project, it) }.map { TestStart.json("GET", "issues/$it?fields=idReadable")["idReadable"].asText() }
        val names = listOf("Later", "Sooner")
        val tags = names.map { request("POST", "?fields=id", """{"name":"$it"}""").second["id"].asText() }
        issues.indices.forEach { assertEquals(200, TestStart.request("POST", "issues/${issues[it]}/tags", """{"id":"${tags[it]}"}""", user = "root").first) }
        // The unknown id keeps the prefix of a real tag id and changes only the number, so it is
        // well formed but names no tag.
        val unknown = tags[0].substringBefore('-') + "-999"
        assertEquals(404, TestStart.request("POST", "issues/${issues[0]}/tags", """{"id":"$unknown"}""", user = "root").first)
        val tagged = jacksonObjectMapper().readTree(TestStart.request("GET", "issues?query=project:+LBL&fields=idReadable,tags(name)", user = "root").second)
        // single fails unless each issue has exactly one tag; issues and names are paired by
        // index, as the tags were added.
        assertEquals(issues.zip(names).toMap(), tagged.associate { it["idReadable"].asText() to it["tags"].single()["name"].asText() })
    }

    @Test
    fun `root reads by id the tag it gave the guest, the guest not root's own tag`() {
        val (given, kept) = listOf("Given", "Kept").map { request("POST", "?fields=id", """{"name":"$it"}""").second["id"].asText() }
        val guest = TestStart.json("GET", "users/me?fields=id", user = null)["id"].asText()
        // Posting root's tag to the guest's tags makes the guest its owner, as the next read
        // shows.
        assertEquals(200, TestStart.request("POST", "users/$guest/tags", """{"id":"$given"}""", user = "root").first)
        assertEquals("guest", TestStart.json("GET", "tags/$given?fields=owner(login)")["owner"]["login"].asText())
        // This read gives no user, and root's kept tag answers 404 to it.
        assertEquals(404, TestStart.request("GET", "tags/$kept?fields=id").first)
    }

    @Test
    fun `another user's tag is listed only when it is shared`() {
        TestStart.started
        // The tags are made directly in the store, owned by the guest; only the second is readable
        // by the all-users group.
        TestStart.asUser("guest") {
            val guest = XdUser.findUser("guest")!!
            XdIssueTag.new { name = "guest's own"; owner = guest }
            XdIssueTag.new { name = "guest's shared"; owner = guest }.permittedReadUserGroups.add(xdAllUsersGroup)
        }
        for (parameters in listOf("", "sort=true")) {
            // With and without sort, only the shared tag matches "guest's".
            assertEquals(setOf("guest's shared"), list("guest's", parameters))
        }
        // The same holds for the full list: the guest's unshared tag is left out.
        assertTrue("guest's own" !in list() && "guest's shared" in list())
    }
}
