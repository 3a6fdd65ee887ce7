package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.core.transactional
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WikifyTest {
    /**
     * What `POST wikify` answers for the text.
     */
    private fun wikify(text: String, markdown: Boolean): String {
        TestStart.started
        return transactional {
            getPrincipalManager().setTemporaryServerPrincipal(XdUser.findUser("root")!!)
            try {
                val source = WikificationSource().apply { this.text = text; usesMarkdown = markdown }
                (WikifyResource().wikify(source) as WikificationSource).text!!
            } finally {
                getPrincipalManager().unsetTemporaryServerPrincipal()
            }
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
