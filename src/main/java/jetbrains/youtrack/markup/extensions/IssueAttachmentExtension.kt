/*
 * Adds two regex-driven post-processors that turn bracket-and-parenthesis syntax naming an
 * attachment of the context issue, or of the logged-in user's draft comment on it, into Link,
 * Image or VideoNode nodes. Each Text node is linkified only when either source has attachments.
 * The pattern is rebuilt from the attachment names and compiled into an
 * IssueAttachmentRegexpExtractor. Each match's groups become an IssueAttachmentExtractionResult
 * that replacementOf turns into a node.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Matcher
import java.util.regex.Pattern
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.getDraftComment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty
import org.commonmark.node.Image
import org.commonmark.node.Link
import org.commonmark.node.Text
import org.commonmark.parser.Parser

class IssueAttachmentExtension : Parser.ParserExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ImagePostProcessor())
        parserBuilder.postProcessor(LinkPostProcessor())
    }

    open class LinkPostProcessor : RegexpLinkPostProcessor() {
        val issue get() = markdownProcessingContext.issue
        /**
         * This is null when there is no issue or no logged-in user.
         */
        private val commentDraft get() = issue?.let {
            val user = xdLoggedInUserOrNull ?: return@let null
            user.getDraftComment(it)
        }

        override fun visit(text: Text) {
            if ((issue?.attachments).isNotEmpty() || commentDraft?.attachments.isNotEmpty()) {
                linkify(text)
            }
        }

        open fun getPattern(): String {
            // Names from the issue and the draft are combined and capped at
            // ISSUE_MAX_ATTACHMENTS_THRESHOLD. Each name is regex-quoted so it matches only
            // literally, and the set drops duplicates.
            val attachmentNames = (issue!!.attachments.asSequence() + (commentDraft?.attachments?.asSequence()
                ?: emptySequence()))
                .take(ISSUE_MAX_ATTACHMENTS_THRESHOLD)
                .map { Pattern.quote(it.name) }
                .toSet()
            val namesRegexp = attachmentNames.joinToString("|")

            // Group 1 is the bracket text, group 2 the attachment name, and group 3 an optional
            // space plus quoted title. For example, [doc](a.txt "t") yields doc, a.txt and a space
            // followed by "t".
            return """\[([^\n]*?)]\(($namesRegexp)( "[^!\n"]*")?\)"""
        }


        override val extractor: RegexpExtractor
            get() {
                // The pattern is recompiled on every access, so it follows the current
                // attachments.
                val pattern = Pattern.compile(getPattern())
                return IssueAttachmentRegexpExtractor(pattern)
            }

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val issueAttachmentResult = result as IssueAttachmentExtractionResult
            // The title group still carries its leading space and quotes, so it goes through
            // removeQuotes.
            val link = Link(issueAttachmentResult.fileName, removeQuotes(issueAttachmentResult.title))
            // try extract link's text from it's alt attribute
            if (!issueAttachmentResult.alt.isNullOrBlank()) {
                link.appendChild(Text(removeQuotes(issueAttachmentResult.alt)))
            }

            return ReplacementResult(result.end, link)
        }

        /**
         * Null stays null. Each prefix or suffix is removed only if present.
         */
        fun removeQuotes(line: String?): String? = line?.removePrefix(" \"")?.removeSuffix("\"")
    }

    class ImagePostProcessor : LinkPostProcessor() {
        /**
         * This reuses the link pattern, so only matches preceded by '!' are treated as images.
         */
        override fun getPattern() = "!${super.getPattern()}"

        override fun replacementOf(result: RegexpExtractionResult): ReplacementResult {
            val issueAttachmentResult = result as IssueAttachmentExtractionResult
            // A video-like name gets a VideoNode built from the file name alone, and the alt and
            // title are dropped.
            return if (VideoNode.looksLikeVideo(issueAttachmentResult.fileName)) {
                ReplacementResult(result.end, VideoNode(issueAttachmentResult.fileName, issueAttachmentResult.fileName))
            } else {
                val image = Image(issueAttachmentResult.fileName, removeQuotes(issueAttachmentResult.title))
                // try extract image's text from it's alt attribute
                if (!issueAttachmentResult.alt.isNullOrBlank()) {
                    image.appendChild(Text(removeQuotes(issueAttachmentResult.alt)))
                }
                ReplacementResult(result.end, image)
            }
        }
    }

    class IssueAttachmentRegexpExtractor(pattern: Pattern, groupIndex: Int = 0) :
        RegexpExtractor(pattern, groupIndex) {
        /**
         * With the default groupIndex 0, the whole match is the extracted text.
         */
        override fun extractFromMatcher(matcher: Matcher): IssueAttachmentExtractionResult {
            return IssueAttachmentExtractionResult(
                matcher.group(groupIndex),
                matcher.start(),
                matcher.end(),
                matcher.group(2),
                matcher.group(1),
                matcher.group(3)
            )
        }
    }

    class IssueAttachmentExtractionResult(
        extracted: String,
        start: Int,
        end: Int,
        val fileName: String,
        val alt: String? = null,
        val title: String? = null
    ) : RegexpExtractionResult(extracted, start, end)

    companion object {
        const val ISSUE_MAX_ATTACHMENTS_THRESHOLD = 100
    }
}
