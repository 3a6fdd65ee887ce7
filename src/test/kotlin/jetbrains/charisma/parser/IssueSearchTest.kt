package jetbrains.charisma.parser

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.toXd
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IssueSearchTest {
    companion object {
        /**
         * Project DEMO with two issues by root, the first tagged "x" and voted for by jane.
         */
        private val data by lazy {
            TestStart.started
            transactional {
                val root = XdUser.findUser("root")!!
                val project = TestStart.newProject("Demo project", "DEMO")
                project.team.users.add(root)
                val first = TestStart.newIssue(project, "first")
                XdIssueTag.new { name = "x"; owner = root }.issues.add(first)
                first.voters.add(XdUser.new { login = "jane"; fullName = "Jane Doe"; password = "secret" })
                first.votes = 1
                TestStart.newIssue(project, "second").votes = 0
            }
        }
    }

    private fun search(query: String): Set<String> = ordered(query).toSet()

    private fun ordered(query: String): List<String> {
        data
        return TestStart.asUser("root") {
            Issue.getFiltered(null, query, true, unresolvedOnly = false).map { it.toXd<XdIssue>().summary!! }
        }
    }

    @Test
    fun `a query finds the issues by project, reporter, tag and voter`() {
        assertEquals(setOf("first", "second"), search("project: DEMO"))
        assertEquals(setOf("first", "second"), search("by: root"))
        assertEquals(setOf("first"), search("project: DEMO tag: x voted by: {Jane Doe}"))
        assertEquals(setOf("second"), search("-tag: x"))
        assertEquals(setOf("second"), search("second"))
    }

    @Test
    fun `a query takes has, text and date fields, or and sort by`() {
        assertEquals(setOf("first"), search("has: votes"))
        assertEquals(setOf("first"), search("summary: first"))
        assertEquals(setOf("first", "second"), search("created: today"))
        assertEquals(setOf("first", "second"), search("tag: x or second"))
        assertEquals(listOf("second", "first"), ordered("sort by: votes asc"))
    }

    @Test
    fun `an unknown value is a parse error`() {
        assertThrows<ParseErrorException> { search("by: nobody") }
        assertThrows<ParseErrorException> { search("has: project") }
    }
}
