/*
 * Renders fenced and indented code blocks as HTML pre and code elements, shaped by the shared
 * markdownProcessingContext flags. With CSS enabled, a block whose language is not "text" gets a
 * visible language label span and prettify classes on the pre; with CSS off it is a bare pre. The
 * code element carries a language-<name> class after alias mapping, and a prettyPrint() script
 * follows each block only when both CSS and scripts are enabled.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.Block
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class CodeBlockNodeRenderer(private val context: HtmlNodeRendererContext): NodeRenderer {
    /**
     * Size cap in characters (102400); code this long or longer still renders, but without the
     * prettyprint class.
     */
    private val codeHighlighterLimit = 100 * 1024
    private val html = context.writer

    companion object {
        /**
         * Maps language names to the short names used in labels and language- classes, e.g.
         * "kotlin" and "kts" both become "kt"; unlisted names pass through unchanged.
         */
        private val LANGUAGE_ALIASES = mapOf(
                "fsharp" to "fs",
                "kts" to "kt",
                "kotlin" to "kt",
                "octave" to "matlab",
                "latex" to "tex",
                "vb.net" to "vb",
                "vbnet" to "vb",
                "yml" to "yaml"
        )
    }

    override fun getNodeTypes(): Set<Class<out Block>> = setOf(FencedCodeBlock::class.java, IndentedCodeBlock::class.java)

    override fun render(node: Node) {
        html.line()
        renderCodeBlock(node)
        html.line()
    }

    private fun renderCodeBlock(node: Node) {
        val code = when (node) {
            is IndentedCodeBlock -> node.literal
            is FencedCodeBlock -> node.literal
            else -> throw IllegalStateException("Don't know how to handle node type: ${node.javaClass}")
        }

        if (markdownProcessingContext.noCss) {
            html.tag("pre")
        } else {
            // A block tagged "text" in any case gets neither label nor highlighting; a missing or
            // empty language still counts as highlightable but shows no label.
            if (this.getNeedsHighlighting(node)) {
                val language = getLanguage(node)
                if (language != null && language.isNotBlank()) {
                    html.tag("span", context.extendAttributes(node, "pre", mapOf("class" to "markdown-language-tag")))
                    html.text(LANGUAGE_ALIASES[language] ?: language)
                    html.tag("/span")
                }
            }
            html.tag("pre", context.extendAttributes(node, "pre", mapOf("class" to getStyles(code, node))))
        }

        html.tag("code", context.extendAttributes(node, "code", getLanguageAttributeMap(node)))
        html.text(code)
        html.tag("/code")
        html.tag("/pre")

        if (!markdownProcessingContext.noJs && !markdownProcessingContext.noCss) {
            html.tag("script")
            html.text("prettyPrint();")
            html.tag("/script")
        }
    }

    private fun getStyles(code: String, node: Node): String {
        val css = mutableListOf("wikicode")
        // Example: 200 characters tagged kotlin give "wikicode prettyprint linenums"; an indented
        // block has no language and gets "wikicode prettyprint"; a "text" block gets just
        // "wikicode".
        if (getNeedsHighlighting(node)) {
            if (code.length < codeHighlighterLimit) {
                css.add("prettyprint")
            }
            if (!getLanguage(node).isNullOrBlank()) {
                css.add("linenums")
            }
        }
        return css.joinToString(" ")
    }

    private fun getLanguageAttributeMap(node: Node): Map<String, String> {
        // Lowercasing happens before alias lookup, so "YML" becomes language-yaml; a null or empty
        // language adds no class attribute.
        val language = this.getLanguage(node)?.toLowerCase()
        if (language.isNullOrEmpty()) {
            return mapOf()
        }
        return mapOf("class" to "language-" + (LANGUAGE_ALIASES[language] ?: language))
    }

    // The language is the first word of a fenced block's info string.
    private fun getLanguage(node: Node): String? {
        return if (node is FencedCodeBlock && node.info != null) {
            return node.info.split(" ")[0]
        } else null
    }

    /**
     * The comparison ignores case, and null never equals "text", so blocks without a language
     * count as highlightable.
     */
    private fun getNeedsHighlighting(node: Node): Boolean = !"text".equals(getLanguage(node), true)
}
