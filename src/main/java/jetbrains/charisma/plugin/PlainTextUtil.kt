package jetbrains.charisma.plugin

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeTraversor
import org.jsoup.select.NodeVisitor
import org.springframework.stereotype.Component

/**
 * The visible text of an HTML text: a line ends after each block and at each <br>; with setLinks a link's address
 * follows its text in brackets.
 */
@Component("plainTextUtil")
class PlainTextUtil : IPlainTextUtil {
    override fun toPlainText(htmlText: String): String = toPlainText(htmlText, true)

    override fun toPlainText(htmlText: String, setLinks: Boolean): String {
        val text = StringBuilder()
        NodeTraversor.traverse(object : NodeVisitor {
            override fun head(node: Node, depth: Int) {
                if (node is TextNode) text.append(node.text())
                else if (node is Element && node.normalName() == "br") text.append('\n')
            }

            override fun tail(node: Node, depth: Int) {
                if (node !is Element) return
                if (setLinks && node.normalName() == "a" && node.hasAttr("href")) text.append(" (").append(node.attr("href")).append(')')
                if (node.isBlock && text.isNotEmpty() && !text.endsWith('\n')) text.append('\n')
            }
        }, Jsoup.parse(htmlText).body())
        return text.toString().trim()
    }
}
