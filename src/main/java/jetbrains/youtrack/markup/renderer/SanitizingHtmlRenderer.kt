/*
 * Rewrites raw HTML found in Markdown, inline or block, before it reaches the HTML output.
 * sanitize splits each literal into text runs and tag tokens. Text passes through unchanged. Each
 * opening tag is parsed with jsoup's XML parser and rebuilt by JsoupAllowedlist, which keeps only
 * the listed tags, attributes and URL schemes. Closing tags and comments are emitted as they are,
 * and a disallowed opening tag becomes an empty string while the text around it stays.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.Attributes
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.jsoup.parser.Tag
import org.jsoup.safety.Whitelist

class SanitizingHtmlRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {

    override fun getNodeTypes() = setOf(HtmlInline::class.java, HtmlBlock::class.java)

    override fun render(node: Node) {
        val html = context.writer
        when (node) {
            is HtmlInline -> html.raw(sanitize(node.literal, false))
            is HtmlBlock -> {
                // Block HTML is framed by line breaks so it sits on its own lines, whereas inline
                // HTML goes straight into the surrounding text.
                html.line()
                html.raw(sanitize(node.literal, true))
                html.line()
            }
            else -> throw IllegalArgumentException("Don't know how to render $node")
        }
    }

    /**
     * Scans one character at a time. A '<' outside a tag flushes the buffered text and starts a
     * token, and the next '>' ends the token and sends it to sanitizeToken. A '<' inside a tag, or
     * a '>' outside one, is kept as ordinary text. Example: "<b>hi</b>" yields "", "<b>", "hi",
     * "</b>", which join back to "<b>hi</b>".
     */
    private fun sanitize(text: String, block: Boolean): String {
        val result = mutableListOf<String>()
        var inTag = false
        var buffer = StringBuilder()
        text.forEach { c ->
            when {
                c == '<' && !inTag -> {
                    inTag = true
                    result += buffer.toString()
                    buffer = StringBuilder().also { it.append(c) }
                }
                c == '>' && inTag -> {
                    buffer.append(c)
                    inTag = false
                    result += sanitizeToken(buffer.toString())
                    buffer = StringBuilder()
                }
                else -> {
                    buffer.append(c)
                }
            }
        }
        // A leftover unterminated tag still goes through sanitizeToken, while leftover text may be
        // wrapped.
        result += if (inTag) sanitizeToken(buffer.toString()) else prettifyTrailingText(buffer.toString(), block)
        return result.joinToString(separator = "")
    }

    /**
     * Wraps only in block mode and only non-blank text, so the block "<div>note" becomes
     * "<div><p>note</p>", while a trailing newline stays bare.
     */
    private fun prettifyTrailingText(text: String, block: Boolean): String {
        return if (text.isNotBlank() && block) "<p>$text</p>" else text
    }

    /**
     * Tokens are judged by their prefix alone: anything starting with "</" or "<!--" is returned
     * unchanged, and every other token goes through the allowlist.
     */
    private fun sanitizeToken(it: String): String = when {
        it.startsWith("</") -> it
        it.startsWith("<!--") -> it
        else -> JsoupAllowedlist.cleanup(Jsoup.parse(it, "", Parser.xmlParser()))
    }

    /**
     * The allowlist consulted by cleanupElement through isSafeTag and isSafeAttribute; the init
     * block fills it once, when the object is first used.
     */
    object JsoupAllowedlist : Whitelist() {
        private val allowedTags = setOf(
                "a", "b", "bar", "blockquote", "br",
                "caption", "cite", "code", "col", "colgroup", "dd", "details", "div", "dl", "dt", "em",
                "font", "h1", "h2", "h3", "h4", "h5", "h6", "kbd", "i", "img", "li", "ol",
                "p", "pre", "q", "small", "span", "strike", "strong", "sub", "summary", "sup",
                "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul"
        )

        init {
            addTags(*allowedTags.toTypedArray())
            // ":all" lets class and style appear on every allowed tag.
            addAttributes(":all", "class")
            addAttributes(":all", "style")
            addAttributes("a", "href", "title", "name", "id")
            addAttributes("blockquote", "cite")
            addAttributes("col", "span", "width")
            addAttributes("colgroup", "span", "width")
            addAttributes("font", "color", "size", "face")
            addAttributes("img", "align", "alt", "height", "src", "title", "width")
            addAttributes("ol", "start", "type")
            addAttributes("q", "cite")
            addAttributes("table", "summary", "width", "border", "cellspacing", "cellpadding", "background")
            addAttributes("td", "abbr", "axis", "colspan", "rowspan", "width")
            addAttributes("th", "abbr", "axis", "colspan", "rowspan", "scope", "width")
            addAttributes("ul", "type")
            // With these rules, isSafeAttribute rejects the URL attribute unless its scheme is one
            // of those listed.
            addProtocols("a", "href", "ftp", "http", "https", "mailto")
            addProtocols("blockquote", "cite", "http", "https")
            addProtocols("cite", "cite", "http", "https")
            addProtocols("img", "src", "http", "https")
            addProtocols("q", "cite", "http", "https")
        }

        fun cleanup(source: Element): String {
            // The parsed token is a document whose top-level children are the parsed elements;
            // each is reduced to its opening tag, and the results are concatenated.
            return source.children().map { cleanupElement(it) }.joinToString(separator = "")
        }

        /**
         * Rebuilds the opening tag of an allowed element, keeping only its safe attributes.
         * Returns an empty string for elements that are not allowed.
         */
        private fun cleanupElement(source: Element): String {
            return if (isSafeTag(source.tagName())) {
                val sourceTag = source.tagName()
                val destAttrs = Attributes()
                val dest = Element(Tag.valueOf(sourceTag), source.baseUri(), destAttrs)
                val sourceAttrs = source.attributes()
                for (sourceAttr in sourceAttrs) {
                    val key = sourceAttr.key.toLowerCase()
                    val value = sourceAttr.value
                    // Attribute names are lower-cased for the lookup.
                    if (isSafeAttribute(sourceTag, source, Attribute(key, value))) {
                        destAttrs.put(sourceAttr)
                    }
                }

                dest.toString().removeSuffix("</${dest.tagName()}>")
            } else {
                ""
            }
        }
    }
}
