/*
 * Turns @login mentions in markdown text into user profile links. The post-processor finds
 * candidates with the pattern, whose group 2 is a login of 2 to 40 letters, digits or +.|-=@_
 * characters. It rejects matches directly after a letter, digit or '*', and asks replacementOf for
 * the node to put in their place. Text that is already inside a Link is skipped. On the HTML side,
 * EntityLinkRenderer renders the resulting links.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern
import jetbrains.charisma.service.userFilterService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer
import kotlinx.dnq.toXd
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class UserLinkExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(UserLinkPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> EntityLinkRenderer(context) }
    }

    class UserLinkPostProcessor : RegexpLinkPostProcessor() {

        override val extractor = object : RegexpExtractor(pattern, 2) {
            // A mention must not directly follow a letter, a digit or '*'
            override fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
                // A match at the very start of the text has no preceding character to check.
                if (start == 0)
                    return true

                val prevChar = symbolAtPosition(start - 1, inputText)
                if (prevChar != null && (Character.isLetterOrDigit(prevChar) || prevChar == '*'))
                    return false

                return true
            }

            private fun symbolAtPosition(symbolPosition: Int, text: String) =
                if (symbolPosition >= text.length) null else text[symbolPosition]
        }

        override fun visit(text: Text) {
            if (text.parent !is Link) {
                linkify(text)
            }
        }

        public override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val login = result.extracted
            val referencedUser = userFilterService.searchGreedyByLogin(login)

            val linkNode: Node
            // last is the end of the replaced span. For example, extracted "alice.b" (7
            // characters) resolved to login "alice" (5 characters) gives result.end minus 2, so
            // the link stops before ".b".
            val last: Int

            if (referencedUser != null) {
                linkNode = createUserNode(referencedUser)
                // the greedy search may match a shorter login than the extracted text
                last = result.end - (login.length - referencedUser.login.length)
            } else {
                // An unknown login stays as its original "@login" text in a plain Text node.
                linkNode = Text("@$login")
                last = result.end
            }

            return ReplacementResult(last, linkNode)
        }

        private fun createUserNode(user: XdUser): Node {
            val link = UserLink(user)
            // The visible link text is the user's full name, not the login.
            link.appendChild(Text("@" + user.fullName))
            return link
        }

        companion object {
            private val pattern = Pattern.compile("([@])(([\\p{IsAlphabetic}0-9]|[+.|\\-=@_]){2,40})")
        }

    }
}
