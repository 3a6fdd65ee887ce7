/*
 * Checks the current user's issue drafts and draft comments: creating drafts, setting and
 * replacing a draft comment, previewing it, and publishing a draft as an issue. Project DRF, with
 * DRF-1 and DRF-2, is created lazily and shared, so a test that names those issues reads project
 * first. Publishing uses its own project so that its drafts are kept apart.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssuesDraftResourceTest {
    companion object {
        /**
         * Project DRF with two issues, DRF-1 and DRF-2, and its id.
         */
        private val project by lazy {
            TestStart.postProject("Drafted", "DRF").also { p -> repeat(2) { TestStart.postIssue(p, "Issue") } }
        }
    }

    @Test
    fun `a draft is made from the posted summary and project`() {
        for (summary in listOf("First draft", "Second draft")) {
            assertEquals(summary, TestStart.json("POST", "users/me/drafts?fields=summary", """{"summary":"$summary","project":{"id":"$project"}}""")["summary"].asText())
        }
        // Other tests make drafts for the same user, so only those of project DRF are compared;
        // the ?. calls pass over drafts that have no project.
        val drafts = TestStart.json("GET", "users/me/drafts?fields=summary,project(shortName)").filter { it["project"]?.get("shortName")?.asText() == "DRF" }
        assertEquals(setOf("First draft", "Second draft"), drafts.map { it["summary"].asText() }.toSet())
    }

    @Test
    fun `a draft comment is made and changed from the posted text`() {
        project
        TestStart.json("POST", "issues/DRF-1", """{"draftComment":{"text":"first words"}}""")
        // The second post replaces the text of the first, so each issue keeps a single draft
        // comment.
        TestStart.json("POST", "issues/DRF-1", """{"draftComment":{"text":"second words"}}""")
        TestStart.json("POST", "issues/DRF-2", """{"draftComment":{"text":"other words"}}""")
        // The "+" in the query stands for the space in "project: DRF".
        val texts = TestStart.json("GET", "issues?query=project:+DRF&fields=idReadable,draftComment(text)").associate { it["idReadable"].asText() to it["draftComment"]["text"].asText() }
        assertEquals(mapOf("DRF-1" to "second words", "DRF-2" to "other words"), texts)
    }

    @Test
    fun `a draft comment's preview renders its markdown as a comment's does`() {
        project
        TestStart.json("POST", "issues/DRF-2", """{"draftComment":{"text":"**bold** DRF-1"}}""")
        val preview = TestStart.json("GET", "issues/DRF-2/draftComment?fields=textPreview")["textPreview"].asText()
        // The expected preview is taken from a real comment posted with the same text, which also
        // adds that comment to DRF-2.
        assertEquals(TestStart.json("POST", "issues/DRF-2/comments?fields=textPreview", """{"text":"**bold** DRF-1"}""")["textPreview"].asText(), preview)
    }

    @Test
    fun `a published draft leaves the drafts and can't be published twice`() {
        val published = TestStart.postProject("Published", "PUBD")
        val drafts = listOf("To publish", "To keep").map { TestStart.json("POST", "users/me/drafts?fields=id", """{"summary":"$it","project":{"id":"$published"}}""")["id"].asText() }
        // Posting to issues with draftId makes the issue from the draft, so an empty body still
        // gives it the draft's summary.
        assertEquals("To publish", TestStart.json("POST", "issues?draftId=${drafts[0]}&fields=summary", "{}")["summary"].asText())
        val left = TestStart.json("GET", "users/me/drafts?fields=id").map { it["id"].asText() }
        // Only the published draft is gone from the list; the other is still there.
        assertEquals(listOf(false, true), drafts.map { it in left })
        // The published draft no longer exists, so publishing it a second time answers 404.
        assertEquals(404, TestStart.request("POST", "issues?draftId=${drafts[0]}&fields=id", "{}", "root").first)
    }
}
