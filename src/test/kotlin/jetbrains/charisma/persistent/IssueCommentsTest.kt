package jetbrains.charisma.persistent

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssueCommentsTest {
    @Test
    fun `comments are added in Markdown with their time, and an empty one is refused`() {
        val issue = TestStart.postIssue(TestStart.postProject("Commented", "CMTD"), "Talked about")
        TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"**bold** and `code`"}""")
        TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"Second"}""")
        val (status, answer) = TestStart.request("POST", "issues/$issue/comments?fields=id", """{"text":""}""", "root")
        assertNotEquals(200, status)
        assertTrue(answer.contains("Comment can't be empty."), answer)

        val comments = TestStart.json("GET", "issues/$issue/comments?fields=text,textPreview")
        assertEquals(listOf("**bold** and `code`", "Second"), comments.map { it["text"].asText() })
        val preview = comments[0]["textPreview"].asText()
        assertTrue(preview.contains("<strong>bold</strong>") && preview.contains("<code"), preview)
        val today = TestStart.json("GET", "issues?query=commented:%20today&fields=id").map { it["id"].asText() }
        assertTrue(today.contains(issue), today.toString())
    }
}
