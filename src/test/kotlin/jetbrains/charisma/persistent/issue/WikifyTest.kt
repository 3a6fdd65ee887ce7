/*
 * Checks the text that POST wikify renders: Markdown against wiki markup, the first line of an
 * exception block, removal of style elements, and links to attachments whose names have spaces.
 * Each test sends its text through wikify, which builds the JSON body by string templating and
 * returns the rendered HTML.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WikifyTest {
    /**
     * What `POST wikify` answers root for the text.
     */
    private fun wikify(text: String, markdown: Boolean, issue: String? = null): String =
        TestStart.json("POST", "wikify?fields=text", """{"text":"$text","usesMarkdown":$markdown${issue?.let { ""","issue":{"id":"$it"}""" } ?: ""}}""")["text"].asText()

    @Test
    fun `text is rendered as markdown or as wiki markup`() {
        val markdown = wikify("**bold** and *it*\\n\\n* item", true)
        assertTrue(markdown.contains("<strong>bold</strong> and <em>it</em>"), markdown)
        assertTrue(markdown.contains("<li>item</li>"), markdown)
        // In wiki markup, single asterisks give bold, not emphasis as in Markdown.
        val wiki = wikify("*it*", false)
        assertTrue(wiki.contains("<strong>it</strong>"), wiki)
    }

    @Test
    fun `an exception block's trace keeps its first line`() {
        val wiki = wikify("{exception}\\nError: boom\\n\\tat a.b()\\n{exception}", false)
        // The pre element's class must start with wiki-exception, and "Error: boom" must come
        // right after the opening tag and be followed by a real newline.
        assertTrue(Regex("<pre class=\"wiki-exception[^\"]*\">Error: boom\n").containsMatchIn(wiki), wiki)
    }

    @Test
    fun `style elements are left out of markdown`() {
        val html = wikify("<style>p{color:red}</style>", true)
        assertFalse(html.contains("<style"), html)
    }

    @Test
    fun `two links to attachments with spaces in their names on one line stay two links`() {
        val issue = TestStart.postIssue(TestStart.postProject("Wikified files", "WKF"), "With spaced names")
        val files = mapOf("first file.txt" to "1".toByteArray(), "second file.txt" to "2".toByteArray())
        assertEquals(200, TestStart.request("POST", "issues/$issue/attachments", user = "root", files = files).first)
        // The issue is passed so that the file names in the links can be matched against its
        // attachments.
        val html = wikify("[one](first file.txt) and [two](second file.txt)", true, issue)
        assertEquals(2, Regex("<a ").findAll(html).count(), html)
        // The first link must close before " and " and the second begin after it, not one link
        // running across both names.
        assertTrue(html.contains(">one</a> and <a "), html)
    }
}
