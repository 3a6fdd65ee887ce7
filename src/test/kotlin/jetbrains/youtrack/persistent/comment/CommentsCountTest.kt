package jetbrains.youtrack.persistent.comment

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommentsCountTest {
    private fun newIssue() = TestStart.newIssue(TestStart.newProject("Comments", "CMT"), "commented")

    private fun count(issue: XdIssue) = TestStart.asUser("root") { issue.commentsCount }

    @Test
    fun `an issue's comment count follows the comments added and deleted`() {
        TestStart.started
        val issue = TestStart.asUser("root") { newIssue() }
        assertEquals(0, count(issue))
        val first = TestStart.asUser("root") {
            XdIssueComment.new("second", issue, issue.reporter)
            XdIssueComment.new("first", issue, issue.reporter)
        }
        assertEquals(2, count(issue))
        TestStart.asUser("root") { first.deleteTemporarily() }
        assertEquals(1, count(issue))
    }
}
