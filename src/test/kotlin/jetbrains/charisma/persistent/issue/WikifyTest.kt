package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WikifyTest {
    /**
     * What `POST wikify` answers root for the text.
     */
    private fun wikify(text: String, markdown: Boolean): String =
        TestStart.json("POST", "wikify?fields=text", """{"text":"$text","usesMarkdown":$markdown}""")["text"].asText()

    @Test
    fun `text is rendered as markdown or as wiki markup`() {
        val markdown = wikify("**bold** and *it*\\n\\n* item", true)
        assertTrue(markdown.contains("<strong>bold</strong> and <em>it</em>"), markdown)
        assertTrue(markdown.contains("<li>item</li>"), markdown)
        val wiki = wikify("*it*", false)
        assertTrue(wiki.contains("<strong>it</strong>"), wiki)
    }

    @Test
    fun `an exception block's trace keeps its first line`() {
        val wiki = wikify("{exception}\\nError: boom\\n\\tat a.b()\\n{exception}", false)
        assertTrue(Regex("<pre class=\"wiki-exception[^\"]*\">Error: boom\n").containsMatchIn(wiki), wiki)
    }
}
