/*
 * Turns issue and article ids written in plain Markdown text into link nodes, and registers
 * EntityLinkRenderer with the HTML renderer. After parsing, DocumentLinkPostProcessor walks the
 * tree. For each text node that is not already inside a link, the inherited linkify asks the
 * shared lexer-based extractor for id spans. replacementOf then turns each span into an IssueLink
 * or an ArticleLink when that entity exists, or leaves the span as text when it does not.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.Token
import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import java.util.LinkedList

class ProjectDocumentLinkExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(DocumentLinkPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { EntityLinkRenderer(it) }
    }

    class DocumentLinkPostProcessor : RegexpLinkPostProcessor() {
        companion object {
            private val patternExtractor = object : GroupedPatternExtractor {
                override fun extract(text: String): List<RegexpExtractionResult> {
                    // A new lexer is built on every call, so the shared extractor keeps no state
                    // between texts. Its error listeners are removed so that unrecognized
                    // characters are not reported to the console.
                    val lexer = IssuesAndArticlesLexer(ANTLRInputStream(text))
                    lexer.removeErrorListeners()
                    var token: Token = lexer.nextToken()
                    val result = LinkedList<RegexpExtractionResult>()
                    while (true) {
                        if (token.type == Token.EOF) {
                            break
                        }
                        // token types 1 and 2 are the lexer's item id tokens
                        if (token.type == 1 && isApplicableMatchPosition(
                                token.stopIndex + 1,
                                text
                            ) || token.type == 2 && isApplicableMatchPosition(
                                token.stopIndex + 1,
                                text
                            )
                        ) {
                            // ANTLR's stopIndex is inclusive, so stopIndex + 1 gives the exclusive
                            // end that linkify and substring expect.
                            result.add(RegexpExtractionResult(token.text, token.startIndex, token.stopIndex + 1))
                        }
                        token = lexer.nextToken()
                    }
                    return result
                }

                // Only the character after the match is checked. "ABC-12." at the end of a
                // sentence is accepted, while "ABC-12.5" and "ABC-12x" are rejected. Nothing
                // before the start is checked.
                private fun isApplicableMatchPosition(end: Int, inputText: String): Boolean {
                    val nextChar = symbolAtPosition(end, inputText)

                    if (nextChar != null) {
                        // a match must not be followed by a letter or digit, nor by a dot and a letter or digit
                        if (nextChar.isLetterOrDigit()) {
                            return false
                        }
                        if (nextChar == '.') {
                            val nextNextChar = symbolAtPosition(end + 1, inputText)
                            if (nextNextChar != null && nextNextChar.isLetterOrDigit()) {
                                return false
                            }
                        }
                    }
                    return true
                }

                private fun symbolAtPosition(symbolPosition: Int, text: String): Char? {
                    return if (symbolPosition >= text.length) null else text[symbolPosition]
                }
            }
        }

        override fun visit(text: Text) {
            // Text that is already inside a Link is skipped, so ids in link labels do not become
            // nested links.
            if (text.parent !is Link) {
                linkify(text)
            }
        }

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val id = result.extracted
            // An id that splits into exactly two parts on '-' is looked up as an issue. Any other
            // id is tried as an article readable id.
            if (id.split("-").size == 2) {
                val issueById = issueByIdProvider.getIssueById(result.extracted)
                if (issueById != null) {
                    val link = IssueLink(issueById)
                    link.appendChild(Text(id))
                    return ReplacementResult(result.end, link)
                }
                // When no issue is found, only the first character is replaced, as plain text, and
                // linkify resumes one character past the start. For example, "ABC-12 x" with no
                // matching issue comes out as "A" followed by the plain text "BC-12 x".
                return ReplacementResult(result.start + 1, Text(id.substring(0, 1)))
            }
            val article = XdArticle.findByReadableId(id)
            if (article != null) {
                val link = ArticleLink(article)
                link.appendChild(Text(id))
                return ReplacementResult(result.end, link)
            }
            return ReplacementResult(result.start + 1, Text(id.substring(0, 1)))
        }

        /**
         * Every instance returns the same companion extractor, which holds no fields.
         */
        override val extractor: GroupedPatternExtractor get() = patternExtractor
    }
}
