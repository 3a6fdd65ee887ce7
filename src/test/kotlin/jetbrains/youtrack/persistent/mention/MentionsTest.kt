/*
 * Tests how mentions are recorded. A comment stores the users its own text mentions, apart from
 * its issue. An issue's description stores the users and issues it mentions, both when the issue
 * is created and when the description changes. Comment mentions are read in a transaction because
 * no request exposes them. Issue mentions are read over REST, and are also searched with the
 * mentions: query.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MentionsTest {
    /**
     * The users that the comment [id] mentions: no request reads them.
     */
    private fun mentionedBy(id: String) = transactional { XdIssueComment.findById(id).mentionedUsers.toList().map { it.login } }

    @Test
    fun `a new or edited comment records the users that it and its issue's description mention`() {
        TestStart.started
        // users come from the sign-in service
        transactional { for (login in listOf("ann", "bob")) XdUser.new { this.login = login; fullName = login; password = "secret" } }
        val issue = TestStart.postIssue(TestStart.postProject("Mentions", "MNT"), "mentions", "see @bob")
        val comment = TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"hi @ann"}""")["id"].asText()
        assertEquals(listOf("ann"), mentionedBy(comment))
        // The description's mention of bob belongs to the issue, not to the comment.
        assertEquals(listOf("bob"), TestStart.json("GET", "issues/$issue?fields=mentionedUsers(login)")["mentionedUsers"].map { it["login"].asText() })
        // The edit replaces the comment's recorded mentions rather than adding to them.
        TestStart.json("POST", "issues/$issue/comments/$comment?fields=id", """{"text":"hi @bob"}""")
        assertEquals(listOf("bob"), mentionedBy(comment))
    }

    @Test
    fun `an issue's description records what it mentions when the issue is made and when it changes`() {
        val project = TestStart.postProject("Described", "DSCR")
        TestStart.postIssue(project, "mentioned")
        val issue = TestStart.postIssue(project, "mentioning", "See DSCR-1 and @root")
        fun mentions() = TestStart.json("GET", "issues/$issue?fields=mentionedUsers(login),mentionedIssues(idReadable)").let { read ->
            read["mentionedUsers"].map { it["login"].asText() } to read["mentionedIssues"].map { it["idReadable"].asText() }
        }
        assertEquals(listOf("root") to listOf("DSCR-1"), mentions())
        assertEquals(listOf("DSCR-2"), TestStart.json("GET", "issues?query=project:+DSCR+mentions:+root&fields=idReadable").map { it["idReadable"].asText() })
        // @nobody and NONE-1 match no user or issue and are left out; the earlier mentions of root
        // and DSCR-1 are replaced.
        TestStart.json("POST", "issues/$issue?fields=id", """{"description":"Now @guest, @nobody and NONE-1"}""")
        assertEquals(listOf("guest") to emptyList<String>(), mentions())
    }
}
