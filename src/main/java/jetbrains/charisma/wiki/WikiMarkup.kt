/*
 * Renders wiki text in two layers. First, blocks walks the lines and sorts them into macro
 * sections, headings, rules, list and table runs and paragraphs, writing into the shared out
 * buffer. Then inline scans each piece of text with the single INLINE regex and lets token turn
 * each match into a link, a tag or plain text. HTML and plain output share the same code and are
 * switched at each step by plain; appContext and queryContext answer every application lookup.
 */
package jetbrains.charisma.wiki

import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle
import mu.KLogging

/**
 * Turns wiki markup into HTML, or into plain text when [plain] is set.
 *
 * Blocks: `{code[:lang]}`, `{noformat}`, `{quote}` and `{exception}` sections closed by the same macro, headings
 * `=h1=` to `======h6======`, `----`, list items `* ` / `# ` (repeated markers nest), table rows `||head||` and
 * `|cell|`, and paragraphs split by blank lines. Inline: `*bold*`, `_italic_`, `-strike-`, `{monospace}x{monospace}`,
 * `{query}x{query}`, `[url text]` or `[attachment text]`, `!image!`, bare URLs, `@login`, issue ids and commit hashes.
 * With [htmlTags], allowed HTML tags pass with their attributes filtered; otherwise HTML is escaped.
 */
internal class WikiMarkup(private val source: String, private val plain: Boolean, private val htmlTags: Boolean) {
    var baseUrl: String? = null
    var logoUrl: String? = null
    var queryContext: WikiAppContextProvider? = null
    /**
     * Answers the login, issue id, attachment, commit and RTL lookups; when null, those tokens
     * stay plain text, and images without a scheme keep their name as src.
     */
    var appContext: WikiAppContextProvider? = null
    /**
     * Passed to attachment lookups; commit hashes are linked only when it is set.
     */
    var issue: WikiIssueAdapter? = null
    var globalIssueLinks = false
    var globalQueryLinks = false
    var fromWorkflow = false
    /**
     * Drops the prettyPrint script after code blocks and the onclick on exception toggles.
     */
    var noJs = false
    var livePreview = false
    var exceptionsExpanded = false
    var attrFilter: AttributeManufacture? = null
    var styleClass: String? = null
    /**
     * Appended as each login or issue id resolves; this class never clears them.
     */
    val mentionedUsers = mutableListOf<WikiUserAdapter>()
    val mentionedIssues = mutableListOf<WikiIssueAdapter>()

    private val out = StringBuilder()

    /**
     * On any failure the source comes back as escaped text, so a render never breaks the page.
     */
    fun processSafe(): String = try {
        process()
    } catch (e: Exception) {
        logger.error("Failed to process wiki markup", e)
        // Plain mode returns the raw source; HTML mode escapes it inside a wrapper div that has no
        // styleClass or dir.
        if (plain) source else "<div class=\"wiki text\">${esc(source)}</div>"
    }

    private fun process(): String {
        out.setLength(0)
        // CRLF becomes LF before splitting, so no line keeps a trailing carriage return.
        blocks(source.replace("\r\n", "\n").split('\n'))
        if (plain) return out.toString().trim()
        val classes = listOfNotNull("wiki text", styleClass?.takeIf { it.isNotBlank() }).joinToString(" ")
        val dir = if (appContext?.isRtlEnabled == true) " dir=\"auto\"" else ""
        return "<div class=\"$classes\"$dir>$out</div>"
    }

    private fun blocks(lines: List<String>) {
        val paragraph = mutableListOf<String>()
        fun flush() {
            if (paragraph.isEmpty()) return
            // Lines "a" and "b" become <p>a<br/>b</p> in HTML, or "a\nb" followed by a blank line
            // in plain mode.
            if (plain) out.append(paragraph.joinToString("\n") { inline(it) }).append("\n\n")
            else out.append("<p>").append(paragraph.joinToString("<br/>") { inline(it) }).append("</p>")
            paragraph.clear()
        }
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            val trimmed = line.trim()
            val macro = BLOCK_MACRO.matchEntire(trimmed)
            // The first later line equal to the bare macro closes it, "{code}" for "{code:java}",
            // so sections of the same kind cannot nest. With no such line, end stays null and the
            // opener is handled as a paragraph line.
            val end = macro?.let { m -> (i + 1 until lines.size).firstOrNull { lines[it].trim() == "{${m.groupValues[1]}}" } }
            val heading = HEADING.matchEntire(trimmed)
            when {
                macro != null && end != null -> {
                    flush()
                    block(macro.groupValues[1], macro.groupValues[2], lines.subList(i + 1, end))
                    i = end
                }
                trimmed.isEmpty() -> flush()
                heading != null -> {
                    flush()
                    // The backreference in HEADING makes the closing run repeat the opening one:
                    // "===Setup===" gives <h3>Setup</h3>.
                    val level = heading.groupValues[1].length
                    if (plain) out.append(inline(heading.groupValues[2].trim())).append("\n\n")
                    else out.append("<h$level>").append(inline(heading.groupValues[2].trim())).append("</h$level>")
                }
                trimmed == "----" -> {
                    flush()
                    if (!plain) out.append("<hr/>")
                }
                // LIST_ITEM needs whitespace after the markers, so "*bold*" stays paragraph text;
                // the first line decides whether the run is a list or a table.
                LIST_ITEM.matches(line) || trimmed.startsWith("|") -> {
                    flush()
                    val list = LIST_ITEM.matches(line)
                    var last = i
                    // The run grows for as long as the next line is of the same kind.
                    while (last + 1 < lines.size && (if (list) LIST_ITEM.matches(lines[last + 1]) else lines[last + 1].trim().startsWith("|"))) last++
                    if (list) list(lines.subList(i, last + 1)) else table(lines.subList(i, last + 1))
                    i = last
                }
                else -> paragraph += line
            }
            i++
        }
        flush()
    }

    private fun block(name: String, param: String, content: List<String>) {
        val text = content.joinToString("\n")
        if (plain) {
            // Plain quotes are parsed again as blocks; code, noformat and exception content is
            // copied raw.
            if (name == "quote") blocks(content) else out.append(text).append("\n\n")
            return
        }
        when (name) {
            "code" -> {
                // {code:Java} gives class="language-java": the parameter is lowercased and
                // escaped, and a blank one adds no class.
                val language = if (param.isBlank()) "" else " class=\"language-${esc(param.trim().lowercase())}\""
                out.append("<pre class=\"wikicode prettyprint\"><code$language>").append(esc(text)).append("</code></pre>")
                if (!noJs) out.append("<script>prettyPrint();</script>")
            }
            "noformat" -> out.append("<pre class=\"wikicode\">").append(esc(text)).append("</pre>")
            "quote" -> {
                out.append("<blockquote>")
                blocks(content)
                out.append("</blockquote>")
            }
            else -> {
                // {exception}: the first line is the title, the whole trace is shown or hidden as the flag says
                val hidden = " wiki-hidden"
                // Only "exception" reaches this branch, since BLOCK_MACRO admits just four names.
                // When expanded, the title and ellipsis get wiki-hidden and the full trace shows;
                // when collapsed, the trace is hidden instead.
                val iconClass = if (exceptionsExpanded) "wiki-plus wiki-minus" else "wiki-plus"
                val onclick = if (noJs) "" else " onclick=\"WikiUtil.wikiCollapse(this)\""
                out.append("<div class=\"wiki-exception-wrapper\"><span class=\"$iconClass\"$onclick></span>")
                    .append("<pre class=\"wiki-exception-title${if (exceptionsExpanded) hidden else ""}\">").append(esc(content.firstOrNull() ?: "")).append("</pre>")
                    .append("<span class=\"wiki-hellip${if (exceptionsExpanded) hidden else ""}\">...</span>")
                    .append("<pre class=\"wiki-exception${if (exceptionsExpanded) "" else hidden}\">").append(esc(text)).append("</pre></div>")
            }
        }
    }

    private fun list(lines: List<String>) {
        // the types of the open lists, outermost first, and whether each has an open item
        val types = mutableListOf<Char>()
        val openItems = mutableListOf<Boolean>()
        fun close() {
            // Pops one level: it ends that level's open item, if there is one, and then its ol or
            // ul.
            if (openItems.removeAt(openItems.size - 1)) out.append("</li>")
            out.append(if (types.removeAt(types.size - 1) == '#') "</ol>" else "</ul>")
        }
        for (line in lines) {
            // Never null, as blocks passes only lines that matched LIST_ITEM.
            val m = LIST_ITEM.matchEntire(line)!!
            val markers = m.groupValues[1]
            if (plain) {
                out.append(inline(m.groupValues[2])).append('\n')
                continue
            }
            // Closes the levels deeper than the new item, and also the same level when the marker
            // type changes: "* a" then "# b" closes the ul and opens an ol.
            while (types.size > markers.length || (types.size == markers.length && types.last() != markers.last())) close()
            // At the same depth and type the new item is a sibling, so the previous item is
            // closed.
            if (types.size == markers.length && openItems.last()) out.append("</li>")
            while (types.size < markers.length) {
                // A nested list goes inside the parent's li. When the parent has none, as for a
                // first line "** x", an empty li is opened to hold the nested list.
                if (openItems.isNotEmpty() && !openItems.last()) {
                    out.append("<li>")
                    openItems[openItems.size - 1] = true
                }
                val type = markers[types.size]
                out.append(if (type == '#') "<ol class=\"wiki-list${types.size}\">" else "<ul class=\"wiki-list${types.size}\">")
                types += type
                openItems += false
            }
            // Left open so that a deeper item on a following line nests inside it.
            out.append("<li>").append(inline(m.groupValues[2]))
            openItems[openItems.size - 1] = true
        }
        while (types.isNotEmpty()) close()
        if (plain) out.append('\n')
    }

    private fun table(lines: List<String>) {
        if (!plain) out.append("<table class=\"wiki-tbl\">")
        for (line in lines) {
            val trimmed = line.trim()
            val header = trimmed.startsWith("||")
            // "|a|b|" splits to ["", "a", "b", ""]. drop(1) removes the piece before the first bar
            // and the blank last piece is dropped, leaving a and b. Header rows split on "||" the
            // same way.
            val cells = trimmed.split(if (header) "||" else "|").drop(1).let { if (it.lastOrNull()?.isBlank() == true) it.dropLast(1) else it }
            if (plain) {
                out.append(cells.joinToString(" ") { inline(it.trim()) }).append('\n')
                continue
            }
            val cellTag = if (header) "th" else "td"
            out.append("<tr>")
            cells.forEach { out.append("<$cellTag class=\"wiki-tbl-td\">").append(inline(it.trim())).append("</$cellTag>") }
            out.append("</tr>")
        }
        out.append(if (plain) "\n" else "</table>")
    }

    private fun inline(text: String): String {
        val sb = StringBuilder()
        var pos = 0
        while (pos < text.length) {
            // Finds the leftmost match from pos; when several alternatives start there, the one
            // listed first in INLINE wins.
            val m = INLINE.find(text, pos) ?: break
            val token = token(m)
            // a token that resolves to nothing stays text, and the scan goes on from its next character
            val consumed = token?.second ?: 1
            sb.append(esc(text.substring(pos, m.range.first))).append(token?.first ?: esc(text.substring(m.range.first, m.range.first + 1)))
            pos = m.range.first + consumed
        }
        return sb.append(esc(text.substring(pos))).toString()
    }

    /**
     * Gives the output for one match and the number of characters it consumed, or null to leave
     * the match's first character as text.
     */
    private fun token(m: MatchResult): Pair<String, Int>? {
        val g = m.groups
        val length = m.value.length
        g["mono"]?.let { return (if (plain) it.value else "<code>${esc(it.value)}</code>") to length }
        g["query"]?.let {
            if (plain) return it.value to length
            val url = queryContext?.getIssueListUrlUrl(it.value)?.let { u -> if (globalQueryLinks) absolute(u) else u } ?: return null
            return "<a${attrs("a", "href" to url)}>${esc(it.value)}</a>" to length
        }
        g["target"]?.let {
            val target = it.value
            // A target with a scheme must be http, https, ftp or mailto, so "[javascript:x y]"
            // yields null; a target without a scheme is looked up as an attachment.
            val url = if (URL_SCHEME.containsMatchIn(target)) target.takeIf { t -> SAFE_SCHEME.containsMatchIn(t) }
            else appContext?.getAttachmentByName(issue, target)?.getUrl(fromWorkflow)
            if (url == null) return null
            // The label, or the target when there is no label, goes through inline, so it may hold
            // markup.
            val label = g["label"]?.value ?: target
            return (if (plain) inline(label) else "<a${attrs("a", "href" to url, "target" to "_blank", "rel" to "noopener noreferrer")}>${inline(label)}</a>") to length
        }
        g["image"]?.let {
            val name = it.value
            // An image whose scheme is not on the safe list stays text; without a scheme, an
            // unmatched attachment name is used as a relative src.
            val src = if (URL_SCHEME.containsMatchIn(name)) name.takeIf { n -> SAFE_SCHEME.containsMatchIn(n) } ?: return null
            else appContext?.getAttachmentByName(issue, name)?.getUrl(fromWorkflow) ?: name
            return (if (plain) name else "<img${attrs("img", "src" to src, "alt" to name)}/>") to length
        }
        g["url"]?.let {
            return (if (plain) it.value else "<a${attrs("a", "href" to it.value, "target" to "_blank", "rel" to "noopener noreferrer")}>${esc(it.value)}</a>") to length
        }
        g["login"]?.let {
            // An unknown login stays text. Dots are login characters, so "@john.doe." matches
            // "john.doe."; if the user found is john.doe, consumed is 1 + 8 = 9 and the final dot
            // stays text.
            val user = appContext?.getUserByLogin(it.value) ?: return null
            mentionedUsers += user
            // a shorter login may be found for the text, then only its part is taken
            val consumed = if (it.value.startsWith(user.login)) 1 + user.login.length else length
            return (when {
                plain -> user.fullName
                // Plain output shows the full name; an inaccessible user stays "@login".
                user.isAccessible -> "<a${attrs("a", "href" to user.getProfileUrl(globalIssueLinks), "title" to user.fullName, "data-user-id" to user.id)}>${esc(user.fullName)}</a>"
                else -> esc("@" + user.login)
            }) to consumed
        }
        g["issue"]?.let {
            val found = appContext?.getIssueById(it.value) ?: return null
            mentionedIssues += found
            if (plain) return found.idReadable to length
            val resolved = if (found.isResolved) "issue-resolved" else null
            return "<a${attrs("a", "href" to found.getUrl(globalIssueLinks), "title" to (found.summary ?: ""), "class" to resolved, "data-issue-id" to found.id)}>${esc(found.idReadable)}</a>" to length
        }
        g["sha"]?.let {
            // Linked only when there is a current issue and a VCS link for the hash; otherwise the
            // hash stays text.
            val url = issue?.let { i -> appContext?.getVcsLink(i, it.value) } ?: return null
            return (if (plain) it.value else "<a${attrs("a", "href" to url, "target" to "_blank", "data-commit-id" to it.value)}>${it.value}</a>") to length
        }
        for ((group, tag) in listOf("strong" to "strong", "em" to "em", "del" to "del")) {
            // The inner text of bold, italic and strike is scanned again, so markup can nest.
            g[group]?.let { return (if (plain) inline(it.value) else "<$tag>${inline(it.value)}</$tag>") to length }
        }
        return g["tag"]?.let { htmlTag(it.value) }?.let { it to length }
    }

    /**
     * Allowed tags keep their attributes except event handlers and script or data URLs; others stay text.
     */
    private fun htmlTag(tag: String): String? {
        if (!htmlTags) return null
        // Never null, since the tag group always begins with "<" or "</" followed by a name.
        val name = TAG_NAME.find(tag)!!.groupValues[1].lowercase()
        if (name !in ALLOWED_TAGS) return null
        if (plain) return ""
        // Closing tags are rebuilt from the name alone, which drops anything else inside them.
        if (tag.startsWith("</")) return "</$name>"
        // Quotes around values are stripped and on* attributes are removed. A value is also
        // dropped if it starts with javascript: or data: once every space and control character is
        // taken out, so "java script:x" goes too.
        val attributes = ATTRIBUTE.findAll(tag.substring(name.length + 1).trimEnd('>', '/'))
            .map { it.groupValues[1].lowercase() to it.groupValues[2].trim('"', '\'') }
            .filter { (key, value) -> !key.startsWith("on") && value.filter { c -> c > ' ' }.lowercase().let { v -> !v.startsWith("javascript:") && !v.startsWith("data:") } }
            .toList()
        return "<$name${attrs(name, *attributes.toTypedArray())}${if (tag.endsWith("/>")) "/>" else ">"}"
    }

    /**
     * Null values are skipped. When attrFilter is set, it may rewrite each attribute, and a null
     * from it falls back to the pair as given; values are escaped.
     */
    private fun attrs(tag: String, vararg pairs: Pair<String, String?>): String = pairs.filter { it.second != null }.joinToString("") { (key, value) ->
        val attribute = attrFilter?.create(key, value!!, TagTitle(tag)) ?: HtmlAttribute(key, value!!)
        " ${attribute.key}=\"${esc(attribute.value)}\""
    }

    private fun absolute(url: String) = if (URL_SCHEME.containsMatchIn(url) || baseUrl == null) url else baseUrl!!.trimEnd('/') + "/" + url.trimStart('/')

    // plain text stays as it is
    private fun esc(text: String): String = if (plain) text else buildString {
        for (c in text) when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }

    companion object : KLogging() {
        private val BLOCK_MACRO = Regex("""\{(code|noformat|quote|exception)(?::([^}]*))?}""")
        private val HEADING = Regex("""(={1,6})(.+?)\1""")
        private val LIST_ITEM = Regex("""\s*([*#]+)\s+(.*)""")
        private val URL_SCHEME = Regex("""^[a-zA-Z][a-zA-Z0-9+.-]*:""")
        private val SAFE_SCHEME = Regex("""^(https?|ftp|mailto):""", RegexOption.IGNORE_CASE)
        private val TAG_NAME = Regex("""^</?([A-Za-z][A-Za-z0-9]*)""")
        private val ATTRIBUTE = Regex("""([^\s=/>]+)\s*=\s*("[^"]*"|'[^']*'|[^\s>]+)""")
        private val ALLOWED_TAGS = setOf(
            "a", "b", "blockquote", "br", "code", "div", "em", "font", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "i",
            "img", "li", "ol", "p", "pre", "span", "strike", "strong", "sub", "sup", "table", "tbody", "td", "th",
            "thead", "tr", "u", "ul"
        )
        /**
         * One alternation of named groups; its order sets the priority between tokens that start
         * at the same position.
         */
        private val INLINE = Regex(
            listOf(
                """\{monospace}(?<mono>.+?)\{monospace}""",
                """\{query}(?<query>.+?)\{query}""",
                """\[(?<target>[^\[\]\s]+)(?:\s+(?<label>[^\[\]]+))?]""",
                """(?<![\w!])!(?<image>[^!\s]+)!""",
                """(?<url>(?:https?|ftp)://[^\s<>"\[\]]*[^\s<>"\[\].,;:!?)])""",
                """(?<![\p{L}\d*])@(?<login>[\p{IsAlphabetic}0-9+.|\-=@_]{2,40})""",
                """(?<![\w-])(?<issue>[A-Za-z][A-Za-z0-9_]*-\d+)(?![\w-])""",
                """(?<![0-9a-fA-F])(?<sha>[0-9a-f]{40})(?![0-9a-fA-F])""",
                """(?<![\w*])\*(?<strong>\S(?:.*?\S)?)\*(?![\w*])""",
                """(?<![\w_])_(?<em>\S(?:.*?\S)?)_(?![\w_])""",
                """(?<![\w-])-(?<del>\S(?:.*?\S)?)-(?![\w-])""",
                """(?<tag></?[A-Za-z][A-Za-z0-9]*(?:\s+[^\s=>/]+(?:\s*=\s*(?:"[^"]*"|'[^']*'|[^\s>]+))?)*\s*/?>)"""
            ).joinToString("|")
        )
    }
}
