package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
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
        assertTrue(description.contains("<strong>bold</strong>") && description.contains("<code"), description)
        assertEquals("REP-2", TestStart.json("GET", "issues/$second?fields=idReadable")["idReadable"].asText())

        val (status, answer) = TestStart.request("POST", "issues?fields=id", """{"summary":"Nowhere"}""", "root")
        assertEquals(400, status, answer)
        assertTrue(answer.contains("project-is-required"), answer)
    }
}
