/*
 * Locates query matches in a text as highlight ranges and, when a size limit is given, cuts a
 * snippet around the first match.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.textSearchHighlighter
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class TextSearchResult(
        private val _textRange: Range? = null,
        private val _highlightRanges: List<Range> = emptyList(),
        private val _trimmedText: String? = null
) : DelegateProvider<TextSearchResult>() {

    open val textRange by readOnlyDelegate { _textRange }

    open val highlightRanges by readOnlyDelegate { _highlightRanges }
    open val trimmedText by readOnlyDelegate { _trimmedText }

    override val id get() = "searchResult"

    companion object {
        fun getTextResult(text: String?, query: String?, max: Int?): TextSearchResult? {
            if(text == null) {
                return null
            }
            if(query == null) {
                return null
            }
            val space = 15
            // With no max, the limit passed to the highlighter is text.length + 1.
            val ranges = textSearchHighlighter.getOffsets(text, query, max ?: (text.length + 1)).map { Range(it[0], it[1]) }
            val length = text.length
            // Texts shorter than max, or any text when max is null, come back whole with unshifted
            // ranges.
            if(max != null && length >= max) {
                // Cut a window of `max` chars starting a bit before the first match and shift the ranges into it
                val startOffset =
                        ranges
                                .firstOrNull()
                                ?.let { f ->
                                    val offset = f.startOffset
                                    // A first match within the first 20 chars keeps the window at
                                    // 0. Otherwise the window starts 15 chars before it; e.g.
                                    // length 100, max 30, match at 40 gives 25.
                                    if (offset > (5 + space)) {
                                        val i = f.startOffset - space
                                        // If the window would overrun the text, it is pulled back
                                        // to end at the text end; e.g. match at 90 gives 75, 105 >
                                        // 100, so 70.
                                        i.takeIf { it + max <= length } ?: (length - max)
                                    } else {
                                        null
                                    }
                                } ?: 0
                // Shifting by startOffset - 5 offsets the 5-char " ... " prefix that trim adds;
                // e.g. start 25 shifts ranges by 20.
                val so = if (startOffset == 0) 0 else startOffset - 5
                // Only leading matches that end inside the window are kept.
                val rowsList =
                        ranges
                                .takeWhile { it.endOffset <= (startOffset + max) }
                                .map { Range(it.start - so, it.end - so) }

                val r = Range(startOffset, startOffset + max)
                return TextSearchResult(r, rowsList, r.trim(text, max))
            } else {
                return TextSearchResult(Range(0, text.length), ranges, text)
            }
        }
    }
}
