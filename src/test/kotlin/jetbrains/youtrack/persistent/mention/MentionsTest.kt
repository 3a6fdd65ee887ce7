package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MentionsTest {
    /**
     * An issue of root's, stored raw: a new issue passes the licence's disk-space check, which no test can.
     */
    private fun newIssue(text: String) = XdIssue.wrap(XdIssue.session.newEntity(XdIssue.entityType)).apply {
        reporter = XdUser.findUser("root")!!
        updatedBy = reporter
        project = XdProject.new { name = "Mentions"; shortName = "MNT"; leader = reporter; team = XdUserGroup.new { name = "Mentions Team" } }
        XdUserGroupRoot.get().roots.add(project.team)
        numberInProject = project.nextIssueNumber()
        summary = "mentions"
        description = text
        usesMarkdown = true
        created = System.currentTimeMillis()
    }

    private fun logins(users: XdQuery<XdUser>) = users.toList().map { it.login }

    @Test
    fun `a new or edited comment records the users that it and its issue's description mention`() {
        TestStart.started
        val comment = TestStart.asUser("root") {
            for (login in listOf("ann", "bob")) XdUser.new { this.login = login; fullName = login; password = "secret" }
            val issue = newIssue("see @bob")
            XdIssueComment.new("hi @ann", issue, issue.reporter)
        }
        TestStart.asUser("root") {
            assertEquals(listOf("ann") to listOf("bob"), logins(comment.mentionedUsers) to logins(comment.issue.mentionedUsers))
            comment.text = "hi @bob"
        }
        TestStart.asUser("root") { assertEquals(listOf("bob"), logins(comment.mentionedUsers)) }
    }
}
