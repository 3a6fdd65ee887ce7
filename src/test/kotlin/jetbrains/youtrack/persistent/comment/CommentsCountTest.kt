/*
 * Checks that an issue's commentsCount starts at zero, rises with each posted comment, and falls
 * when a comment is marked deleted through its body.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommentsCountTest {
    private fun count(issue: String) = TestStart.json("GET", "issues/$issue?fields=commentsCount")["commentsCount"].asInt()

    @Test
    fun `an issue's comment count follows the comments added and deleted`() {
        val issue = TestStart.postIssue(TestStart.postProject("Comments", "CMT"), "commented")
        assertEquals(0, count(issue))
        // Posts two comments and keeps the id of the last one posted, whose text is first.
        val first = listOf("second", "first").map { TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"$it"}""")["id"].asText() }.last()
        assertEquals(2, count(issue))
        TestStart.json("POST", "issues/$issue/comments/$first?fields=id", """{"deleted":true}""")
        assertEquals(1, count(issue))
    }
}
