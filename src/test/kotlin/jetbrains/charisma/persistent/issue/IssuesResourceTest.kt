/*
 * Checks reporting and moving issues: readable ids numbered per project, Markdown descriptions,
 * refusal of an issue without a project or of a move to an unknown project, updating a recent
 * issue, and removing a widget embedding from an issue. The embedding test builds its app, widget,
 * place and embedding directly in the store inside transactional and then deletes the embedding
 * through HTTP. The other tests work only through HTTP.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.app.XdIssueWidgetEmbedding
import jetbrains.youtrack.core.app.XdAppPackage
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.core.app.XdWidgetPlace
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssuesResourceTest {
    @Test
    fun `issues are reported with the next numbers of their project, in Markdown, and one without a project is refused`() {
        val project = TestStart.postProject("Reported", "REP")
        val first = TestStart.postIssue(project, "First", "**bold** and `code`")
        val second = TestStart.postIssue(project, "Second")
        val read = TestStart.json("GET", "issues/$first?fields=idReadable,summary,wikifiedDescription")
        assertEquals("REP-1" to "First", read["idReadable"].asText() to read["summary"].asText())
        val description = read["wikifiedDescription"].asText()
        // "<code" is left open because the element may carry attributes.
        assertTrue(description.contains("<strong>bold</strong>") && description.contains("<code"), description)
        assertEquals("REP-2", TestStart.json("GET", "issues/$second?fields=idReadable")["idReadable"].asText())

        // The body names no project, and the answer carries the error key project-is-required.
        val (status, answer) = TestStart.request("POST", "issues?fields=id", """{"summary":"Nowhere"}""", "root")
        assertEquals(400, status, answer)
        assertTrue(answer.contains("project-is-required"), answer)
    }

    @Test
    fun `issues moved into a new project are numbered from 1 on, and an unknown project is refused`() {
        val from = TestStart.postProject("Moved from", "MVF")
        val issues = (1..3).map { TestStart.postIssue(from, "Moving $it") }
        val to = TestStart.postProject("Moved to", "MVT")
        // Only the second and third issues are moved, and they are numbered MVT-1 and MVT-2 in the
        // order they move.
        val moved = issues.drop(1).map { TestStart.json("POST", "issues/$it?fields=idReadable", """{"project":{"id":"$to"}}""")["idReadable"].asText() }
        assertEquals(listOf("MVT-1", "MVT-2"), moved)
        // An issue posted after the moves continues the numbering at 3.
        assertEquals("MVT-3", TestStart.json("GET", "issues/${TestStart.postIssue(to, "New")}?fields=idReadable")["idReadable"].asText())
        // 10-999 names no project, so the move is refused with 404 and the issue keeps MVF-1.
        assertEquals(404, TestStart.request("POST", "issues/${issues[0]}?fields=id", """{"project":{"id":"10-999"}}""", "root").first)
        assertEquals("MVF-1", TestStart.json("GET", "issues/${issues[0]}?fields=idReadable")["idReadable"].asText())
    }

    @Test
    fun `a recent issue posted to answers it as read back`() {
        val issue = TestStart.postIssue(TestStart.postProject("Recent", "RCT"), "Seen")
        val fields = "fields=id,pinned,date"
        assertEquals(issue, TestStart.json("POST", "users/me/recent/issues?$fields", """{"issue":{"id":"$issue"}}""")["id"].asText())
        val posted = TestStart.json("POST", "users/me/recent/issues/$issue?$fields", """{"pinned":true,"date":2000}""")
        // The answer to the post must equal a later read in full, not just in the posted fields.
        assertEquals(TestStart.json("GET", "users/me/recent/issues/$issue?$fields"), posted)
        assertEquals(true to 2000L, posted["pinned"].asBoolean() to posted["date"].asLong())
    }

    @Test
    fun `a widget embedding removed from an issue leaves the app's widget`() {
        val issue = TestStart.postIssue(TestStart.postProject("Embedding", "EMB"), "With a widget")
        // The widget and the embedding are made directly in the store; their xdIds are returned so
        // they can be used outside the transaction.
        val (widget, embedding) = transactional {
            val widget = XdWidget.new { scriptPackage = XdAppPackage.new { name = "Embedded app" }; place = XdWidgetPlace.new { name = "MARKDOWN" } }
            widget.xdId to XdIssueWidgetEmbedding.new { key = "emb"; this.widget = widget; targetEntity = XdIssue.findById("EMB-1")!! }.xdId
        }
        assertEquals(204, TestStart.request("DELETE", "issues/$issue/markdownEmbeddings/$embedding", user = "root").first)
        // After the delete, the widget the embedding pointed to is still among all widgets.
        assertTrue(transactional { XdWidget.all().toList().any { it.xdId == widget } })
    }
}
