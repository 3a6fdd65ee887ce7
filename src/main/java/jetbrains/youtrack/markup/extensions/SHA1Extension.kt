/*
 * Links 40-character hexadecimal commit hashes in Markdown text to VCS changes of the issue being
 * rendered. SHA1PostProcessor acts only when markdownProcessingContext holds an issue and the
 * issueVcsChangesLinksProvider bean has a processor for that issue. It then linkifies text outside
 * links, turning each standalone hash into a CommitLink that covers the whole match.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.renderer.EntityLinkRenderer
import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class SHA1Extension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { EntityLinkRenderer(it) }
    }

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(SHA1PostProcessor())
    }

    class SHA1PostProcessor : RegexpLinkPostProcessor() {

        override fun visit(text: Text) {
            // The issue getter reads the shared context on every access, so the value is copied to
            // a local to keep the null check valid.
            val currentIssue = issue
            if (currentIssue != null && text.parent !is Link) {
                // A cheap find() rules out texts with no 40-hex run before the provider lookup and
                // the full extraction run.
                if (pattern.matcher(text.literal).find() &&
                    getIssueVcsChangesLinksProvider().hasProcessor(currentIssue)) {
                    linkify(text)
                }
            }
        }

        companion object {
            private val pattern = Pattern.compile("[a-fA-F0-9]{40}")
        }

        private fun getIssueVcsChangesLinksProvider(): IssueVcsChangesLinksProvider {
            return ServiceLocator.getBean("issueVcsChangesLinksProvider") as IssueVcsChangesLinksProvider
        }

        val issue: XdIssue?
            get() = markdownProcessingContext.issue

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val end = result.end
            // The link covers the whole match, so linkify resumes at the match's end.
            val link = CommitLink(result.extracted);
            link.appendChild(Text(result.extracted))
            return ReplacementResult(end, link)
        }

        /**
         * A match is accepted only when no letter or digit borders it on either side. A run of 41
         * hex characters therefore yields no link: the first 40 are followed by a hex digit, and
         * too few characters remain after them for another match.
         */
        override val extractor = object : RegexpExtractor(pattern) {
            override fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
                val nextChar = symbolAtPosition(end, inputText)
                // a match must not be followed by a letter or digit
                if (nextChar != null && nextChar.isLetterOrDigit()) {
                    return false
                }
                if (start == 0) {
                    return true
                }
                val prevChar = symbolAtPosition(start - 1, inputText)
                // a match must not be preceded by a letter or digit
                if (prevChar != null && (prevChar.isLetterOrDigit())) {
                    return false
                }
                return true
            }

            private fun symbolAtPosition(symbolPosition: Int, text: String): Char? {
                return if (symbolPosition >= text.length) null else text[symbolPosition]
            }
        }

    }
}
