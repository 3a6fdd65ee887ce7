/*
 * Turns bracketed checkbox markers in text into numbered CheckboxNode objects, then moves bullet
 * lists whose items all start with one into a CheckboxListNode, and registers a renderer for them.
 * The checkbox post-processor is registered before the list one, because list detection looks for
 * CheckboxNode children that must already be in place.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern

import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.renderer.CheckboxRenderer

import org.commonmark.node.BulletList
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.html.HtmlRenderer

const val checkedLiteral = 'x'
/**
 * Matches a bracket holding a space or x, case-insensitively.
 */
val checkBoxPatternExtractor = RegexpExtractor(Pattern.compile("\\[[ " + checkedLiteral + "]]", Pattern.CASE_INSENSITIVE))

class ChecklistExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(CheckboxPostProcessor())
        parserBuilder.postProcessor(BulletListPostProcessor())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(object : HtmlNodeRendererFactory {
            override fun create(context: HtmlNodeRendererContext): CheckboxRenderer {
                return CheckboxRenderer(context)
            }
        })
    }

    class CheckboxPostProcessor : AbstractPostProcessor() {
        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(text: Text) {
            val literal = text.literal
            val extractionResult = checkBoxPatternExtractor.extract(literal)
            if (extractionResult.isNotEmpty()) {
                var lastNode = text as Node
                val (value, start, end) = extractionResult[0].let { Triple(it.extracted, it.start, it.end) }
                // The text before the marker becomes its own Text node only when the match does
                // not begin at offset zero; for "a [x] b" the prefix "a " is inserted first.
                if(end != 0 && start != 0) {
                    lastNode = insertNode(Text(literal.substring(0, start)), lastNode)
                }
                // The counter must be set in the context before parsing, and each checkbox takes
                // the next index. Only the first match is used; the text after it becomes
                // labelText.
                val index = markdownProcessingContext.checkboxCounter!!
                val checkBoxNode = CheckboxNode(value, index, labelText = literal.substring(end))
                markdownProcessingContext.checkboxCounter = index + 1
                insertNode(checkBoxNode, lastNode)
                text.unlink()
            }
        }
    }

    class BulletListPostProcessor : AbstractPostProcessor() {
        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(bulletList: BulletList) {
            if (bulletList is CheckboxListNode) return
            var child = bulletList.firstChild
            var isChecklist = true
            while(child != null) {
                // An item qualifies when the checkbox is its first child or that child's first
                // child, as in item, paragraph, checkbox. An empty list leaves isChecklist true.
                if (child.firstChild !is CheckboxNode && child.firstChild?.firstChild !is CheckboxNode) isChecklist = false

                // Nested lists are converted before the outer list is decided.
                if (child is ListItem) visit(child)
                child = child.next
            }
            if (!isChecklist) return

            val checkboxList = CheckboxListNode(bulletList)
            bulletList.insertBefore(checkboxList)
            child = bulletList.firstChild
            while (child != null) {
                // Saved before appendChild, which detaches the child from bulletList and clears
                // its sibling link.
                val next = child.next
                checkboxList.appendChild(child)
                child = next
            }
            bulletList.unlink()
        }

        override fun visit(listItem: ListItem) {
            val child = listItem.lastChild
            if (child is BulletList) visit(child)
        }
    }

}
