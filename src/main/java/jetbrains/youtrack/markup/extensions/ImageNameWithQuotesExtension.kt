/*
 * Adds a CommonMark post-processor that walks the parsed tree and repairs image nodes for
 * attachment names containing a quoted part. Image nodes are checked only when the context issue
 * has attachments and the image has a non-blank title. If so, destination and title may be
 * rejoined into one name.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.attachments
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.parser.Parser

class ImageNameWithQuotesExtension : Parser.ParserExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ImageNameWithQuotesExtension())
    }

    class ImageNameWithQuotesExtension : AbstractPostProcessor() {
        val issue get() = markdownProcessingContext.issue

        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(image: Image) {
            val attachments = issue?.attachments
            // Plain images without a title are never changed.
            if (attachments.isNotEmpty() && !image.title.isNullOrBlank()) {
                tryToFindMatchedAttachment(image)
            }
        }

        // A file name with a quoted part is parsed as destination plus title; join them back if such an attachment exists
        private fun tryToFindMatchedAttachment(image: Image) {
            // An exact match on the destination wins and keeps the split. For example, destination
            // report and title v2 become report "v2" only if an attachment has exactly that name.
            if (issue!!.attachments.filter { it.name eq image.destination }.isEmpty()) {
                if (issue!!.attachments.filter { it.name eq """${image.destination} "${image.title}"""" }.isNotEmpty()) {
                    image.destination = """${image.destination} "${image.title}""""
                    image.title = ""
                }
            }
        }
    }
}
