package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WikifyTest {
    /**
     * What `POST wikify` answers for the text.
     */
    private fun wikify(text: String, markdown: Boolean): String {
        TestStart.started
        return TestStart.asUser("root") {
            val source = WikificationSource().apply { this.text = text; usesMarkdown = markdown }
            (WikifyResource().wikify(source) as WikificationSource).text!!
        }
    }

    @Test
    fun `text is rendered as markdown or as wiki markup`() {
        val markdown = wikify("**bold** and *it*\n\n* item", true)
        assertTrue(markdown.contains("<strong>bold</strong> and <em>it</em>"), markdown)
        assertTrue(markdown.contains("<li>item</li>"), markdown)
        val wiki = wikify("*it*", false)
        assertTrue(wiki.contains("<strong>it</strong>"), wiki)
    }
}
