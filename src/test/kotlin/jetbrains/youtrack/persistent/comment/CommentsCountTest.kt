package jetbrains.youtrack.persistent.comment

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.persistent.XdIssueComment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommentsCountTest {
    /**
     * An issue of root's, stored raw: a new issue passes the licence's disk-space check, which no test can.
     */
    private fun newIssue() = XdIssue.wrap(XdIssue.session.newEntity(XdIssue.entityType)).apply {
        reporter = XdUser.findUser("root")!!
        updatedBy = reporter
        project = XdProject.new { name = "Comments"; shortName = "CMT"; leader = reporter; team = XdUserGroup.new { name = "Comments Team" } }
        XdUserGroupRoot.get().roots.add(project.team)
        numberInProject = project.nextIssueNumber()
        summary = "commented"
        created = System.currentTimeMillis()
    }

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
