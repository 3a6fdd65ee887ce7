package jetbrains.charisma.parser

import java.net.URLEncoder
import jetbrains.charisma.main.TestStart
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdProjectScope
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssueSearchTest {
    companion object {
        /**
         * Project SRCH with two issues by root, the first tagged "searched" and voted for by jane of its team: the ids of
         * the project and of the first issue.
         */
        private val data by lazy {
            TestStart.started
            val project = TestStart.postProject("Searched project", "SRCH")
            // Users, teams and their roles come from the sign-in service.
            transactional {
                val xdProject = XdProject.findById(project)
                xdProject.team.users.add(XdUser.new { login = "jane"; fullName = "Jane Doe"; password = MessageDigestUtil.sha256("secret") })
                xdProject.team.grantedRoles.add(XdAssignedRole.new { role = XdRole.findOrCreateDeveloperRole(); scope = XdProjectScope.getOrCreate(xdProject) })
            }
            val first = TestStart.postIssue(project, "first")
            TestStart.postIssue(project, "second")
            val tag = TestStart.json("POST", "tags?fields=id", """{"name":"searched"}""")["id"].asText()
            TestStart.json("POST", "issues/$first/tags?fields=id", """{"id":"$tag"}""")
            TestStart.json("POST", "issues/$first/voters?fields=hasVote", """{"hasVote":true}""", "jane")
            project to first
        }
    }

    private fun search(query: String): Set<String> = ordered(query).toSet()

    /**
     * Summaries of the issues that `GET issues?query=` answers root, in its order.
     */
    private fun ordered(query: String): List<String> {
        data
        return TestStart.json("GET", "issues?fields=summary&query=" + URLEncoder.encode(query, "UTF-8")).map { it["summary"].asText() }
    }

    @Test
    fun `a query finds the issues by project, reporter, tag and voter`() {
        assertEquals(setOf("first", "second"), search("project: SRCH"))
        assertEquals(setOf("first", "second"), search("project: SRCH by: root"))
        assertEquals(setOf("first"), search("project: SRCH tag: searched voted by: {Jane Doe}"))
        assertEquals(setOf("second"), search("project: SRCH -tag: searched"))
        assertEquals(setOf("second"), search("project: SRCH second"))
    }

    @Test
    fun `a query takes has, text and date fields, or and sort by`() {
        assertEquals(setOf("first"), search("project: SRCH has: votes"))
        assertEquals(setOf("first"), search("project: SRCH summary: first"))
        assertEquals(setOf("first", "second"), search("project: SRCH created: today"))
        assertEquals(setOf("first", "second"), search("tag: searched or project: SRCH second"))
        assertEquals(listOf("second", "first"), ordered("project: SRCH sort by: votes asc"))
    }

    @Test
    fun `a field's value may follow its colon with no space`() {
        assertEquals(setOf("first"), search("project:SRCH tag:searched"))
        assertEquals(setOf("second"), search("project:SRCH -tag:searched"))
        assertEquals(listOf("second", "first"), ordered("project:SRCH sort by:votes asc"))
    }

    @Test
    fun `parentheses group terms, as a folder's query joined with a query is`() {
        assertEquals(setOf("second"), search("(project: SRCH or tag: searched) second"))
        val (project, first) = data
        assertEquals(listOf(first), TestStart.json("GET", "sortedIssues?folderId=$project&query=tag:+searched&fields=tree(id)")["tree"].map { it["id"].asText() })
    }

    @Test
    fun `an unknown value is a parse error and selects no issue`() {
        for (query in listOf("by: nobody", "has: project")) {
            val (status, answer) = TestStart.request("GET", "issues?fields=summary&query=" + URLEncoder.encode(query, "UTF-8"), user = "root")
            assertEquals(400, status, answer)
            assertTrue(answer.contains("cant_parse_search_query"), answer)
        }
        for (query in listOf("project: SRCH tag: nothing", "project: SRCH #nothing", "project: SRCH has: nothing")) {
            val csv = TestStart.request("POST", "export/issues", """{"query":"$query"}""", "root", headers = mapOf("Accept" to "text/csv")).second
            assertEquals(1, csv.lines().count { it.isNotEmpty() }, csv)
        }
    }

    @Test
    fun `a comment found by its text counts only for who may read it`() {
        val first = data.second
        val group = TestStart.json("POST", "groups?fields=id", """{"name":"Whisperers"}""")["id"].asText()
        val comment = TestStart.json("POST", "issues/$first/comments?fields=id", """{"text":"whisper"}""")["id"].asText()
        TestStart.json("POST", "issues/$first/comments/$comment?fields=id",
            """{"visibility":{"${'$'}type":"LimitedVisibility","permittedGroups":[{"id":"$group"}]}}""")
        val found = { user: String, query: String ->
            TestStart.json("GET", "issues?fields=summary&query=" + URLEncoder.encode(query, "UTF-8"), user = user).map { it["summary"].asText() } }
        assertEquals(listOf("first"), found("root", "project: SRCH comments: whisper"))
        assertEquals(listOf("first"), found("jane", "summary: first"))
        assertEquals(emptyList<String>(), found("jane", "comments: whisper"))
        assertTrue(first !in TestStart.json("GET", "issues?fields=id&query=commented:+today", user = "jane").map { it["id"].asText() })
    }
}
