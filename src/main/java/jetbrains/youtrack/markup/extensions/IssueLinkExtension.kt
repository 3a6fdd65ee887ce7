/*
 * Registers a parser post-processor that turns issue IDs in markdown text nodes into issue links,
 * plus a renderer factory that outputs those links. Each text node is scanned with IssueLexer.
 * ISSUE_ID tokens followed by neither a letter or digit nor a dot before one become candidates. A
 * candidate is linked only if the issue exists and is readable.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.charisma.persistent.loggedInUserOrNull
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.antlr.v4.runtime.ANTLRInputStream
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.parser.PostProcessor
import org.commonmark.renderer.html.HtmlRenderer
import java.util.LinkedList

/**
 * Parse issue ID
 */
class IssueLinkExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(IssueLinkPostProcessor() as PostProcessor)
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { context -> EntityLinkRenderer(context) }
    }

    /**
     * Supplies the extractor and the replacement for each match; visit drives them through
     * linkify.
     */
    class IssueLinkPostProcessor : RegexpLinkPostProcessor() {
        override val extractor: GroupedPatternExtractor = patternExtractor

        companion object {
            /**
             * Holds no state and lives in the companion, so all post-processors share it; each
             * call creates a fresh lexer.
             */
            private val patternExtractor = object : GroupedPatternExtractor {

                override fun extract(text: String): List<RegexpExtractionResult> {
                    val lexer = IssueLexer(ANTLRInputStream(text))
                    // Drops ANTLR's default console listener, so unmatched characters are not
                    // reported.
                    lexer.removeErrorListeners()
                    var token = lexer.nextToken()
                    val result = LinkedList<RegexpExtractionResult>()
                    while (token.type != -1) { // TODO: avoid hardcode
                        // stopIndex is inclusive, so stopIndex + 1 is the exclusive end: a token
                        // from 4 to 8 gives end 9, and the boundary check looks at the character
                        // at index 9.
                        if (token.type == IssueLexer.ISSUE_ID && isApplicableMatchPosition(token.stopIndex + 1, text)) {
                            result.add(RegexpExtractionResult(token.text, token.startIndex, token.stopIndex + 1))
                        }
                        token = lexer.nextToken()
                    }
                    return result
                }

                //next symbol is not a letter or digit, nor a dot followed by a letter or digit
                private fun isApplicableMatchPosition(end: Int, inputText: String): Boolean {
                    val nextChar = symbolAtPosition(end, inputText)
                    if (nextChar != null) {
                        if (Character.isLetterOrDigit(nextChar)) return false
                        if (nextChar == '.') {
                            val nextNextChar = symbolAtPosition(end + 1, inputText)
                            // A match followed by ".5" is rejected, while one that ends a sentence
                            // with "." is kept.
                            if (nextNextChar != null && Character.isLetterOrDigit(nextNextChar)) return false
                        }
                    }
                    return true
                }

                private fun symbolAtPosition(symbolPosition: Int, text: String) =
                        if (symbolPosition >= text.length) null else text[symbolPosition]
            }

        }

        override fun visit(text: Text) {
            val loggedInUser = loggedInUserOrNull
            // Without a logged-in user who has READ_ISSUE, the text node is left untouched.
            if (loggedInUser != null && loggedInUser.entity.hasPermission(Permission.READ_ISSUE)) {
                linkify(text)
            }
        }


        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val issueId = result.extracted
            val issue = XdIssue.findById(result.extracted)
            // Unknown or unreadable issues stay plain text: only the first character is emitted,
            // and start + 1 is returned instead of the match end.
            if (issue == null || !issue.isAccessible(Operation.READ)) {
                return ReplacementResult(result.start + 1,
                        Text(issueId.substring(0, 1)))
            }

            val issueLink = IssueLink(issue)
            // The form of the URL follows the absoluteUrls flag of the current markdown processing
            // context.
            issueLink.setDestination(issue.getUrl(!markdownProcessingContext.absoluteUrls))
            issueLink.setTitle(issueId)
            issueLink.appendChild(Text(issueId))
            return ReplacementResult(result.end, issueLink)

        }
    }
}
