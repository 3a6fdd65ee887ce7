package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MentionsTest {
    private fun newIssue(text: String) = TestStart.newIssue(TestStart.newProject("Mentions", "MNT"), "mentions").apply {
        description = text
        usesMarkdown = true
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
