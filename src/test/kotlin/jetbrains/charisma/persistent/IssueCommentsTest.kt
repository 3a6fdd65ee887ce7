/*
 * Checks issue comments over REST. It covers Markdown text with an HTML preview, refusal of empty
 * text, the commented: today search, visibility limited to a group and then lifted, the time and
 * author of an edit, and the typing record that saving a draft sets. Each test makes its own
 * project and issue, and the comments are posted and changed through the API. Data is read back
 * through fields lists, except for the editor, which is read from the entity in a transaction.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.util.findById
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
        // request returns the status and the raw text, which the refusal checks below need.
        val (status, answer) = TestStart.request("POST", "issues/$issue/comments?fields=id", """{"text":""}""", "root")
        assertNotEquals(200, status)
        assertTrue(answer.contains("Comment can't be empty."), answer)

        val comments = TestStart.json("GET", "issues/$issue/comments?fields=text,textPreview")
        assertEquals(listOf("**bold** and `code`", "Second"), comments.map { it["text"].asText() })
        val preview = comments[0]["textPreview"].asText()
        // The preview is rendered HTML: bold becomes strong, and the backticks become a code
        // element whose attributes are not checked.
        assertTrue(preview.contains("<strong>bold</strong>") && preview.contains("<code"), preview)
        // %20 is the encoded space in commented: today, and the issue must be found because its
        // comments were just added.
        val today = TestStart.json("GET", "issues?query=commented:%20today&fields=id").map { it["id"].asText() }
        assertTrue(today.contains(issue), today.toString())
    }

    @Test
    fun `a comment reads its times and visibility, which is limited to a group and lifted again`() {
        val issue = TestStart.postIssue(TestStart.postProject("Seen by few", "FEW"), "Limited")
        val group = TestStart.json("POST", "groups?fields=id", """{"name":"Few readers"}""")["id"].asText()
        // ${'$'} puts a literal $ into the raw string, which gives the $type field that picks the
        // kind of visibility.
        val limited = """{"visibility":{"${'$'}type":"LimitedVisibility","permittedGroups":[{"id":"$group"}]}}"""
        val comments = listOf("Open", "Closed").map { TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"$it"}""")["id"].asText() }
        // Both comments are limited to the group, and the first is then set back to unlimited.
        comments.forEach { TestStart.json("POST", "issues/$issue/comments/$it?fields=id", limited) }
        TestStart.json("POST", "issues/$issue/comments/${comments[0]}?fields=id", """{"visibility":{"${'$'}type":"UnlimitedVisibility"}}""")
        // Replacing the group id with one that names no group gives 404.
        assertEquals(404, TestStart.request("POST", "issues/$issue/comments/${comments[0]}", limited.replace(group, "12-999"), "root").first)

        val read = TestStart.json("GET", "issues/$issue/comments?fields=created,updated,visibility(permittedGroups(name))")
        // Every comment must have a positive created time; updated only has to be present.
        assertTrue(read.all { it["created"].asLong() > 0 && it.has("updated") }, read.toString())
        // The comments are read in the order they were posted: the first, lifted, is unlimited and
        // the second keeps its limit.
        assertEquals(listOf("UnlimitedVisibility", "LimitedVisibility"), read.map { it["visibility"]["${'$'}type"].asText() })
        assertEquals("Few readers", read[1]["visibility"]["permittedGroups"][0]["name"].asText())
    }

    @Test
    fun `an edit takes its time, a comment left alone keeps none, and a saved draft shows its owner typing`() {
        val issue = TestStart.postIssue(TestStart.postProject("Edited", "EDTD"), "Changed")
        val comments = listOf("Edited", "Kept").map { TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"$it"}""")["id"].asText() }
        val before = System.currentTimeMillis()
        TestStart.json("POST", "issues/$issue/comments/${comments[0]}?fields=id", """{"text":"Edited once"}""")
        // The draft is saved twice, the second time with longer text; only the typing record is
        // checked, not the draft itself.
        for (text in listOf("I am", "I am typing")) TestStart.json("POST", "issues/$issue?fields=id", """{"draftComment":{"text":"$text"}}""")

        val updated = TestStart.json("GET", "issues/$issue/comments?fields=updated").map { it["updated"].asLong() }
        // Only the edited comment has an update time, at or after before; the comment left alone
        // reads 0.
        assertTrue(updated[0] >= before && updated[1] == 0L, updated.toString())
        // The editor is read straight from the comment entity inside a transaction; the edit was
        // posted as root.
        assertEquals("root", transactional { XdIssueComment.findById(comments[0]).updatedBy?.login })
        val typing = TestStart.json("GET", "issues/$issue?fields=usersTyping(user(login),timestamp)")["usersTyping"]
        // Root is listed once as typing, although the draft was saved twice.
        assertEquals(listOf("root"), typing.map { it["user"]["login"].asText() })
        // The typing time comes from the draft saves, so it is no earlier than before.
        assertTrue(typing[0]["timestamp"].asLong() >= before, typing.toString())
    }
}
