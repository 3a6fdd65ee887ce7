package jetbrains.youtrack.markup.extensions

import java.util.LinkedList
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Default class to extract groups from text according to specified Pattern
 * The whole match is used with default value for groupIndex, zero
 */
open class RegexpExtractor(val pattern: Pattern, val groupIndex: Int = 0) : GroupedPatternExtractor {

    /**
     * Results are ascending and non-overlapping, as linkify requires. A rejected match still
     * consumes its characters because find resumes after it.
     */
    override fun extract(text: String): List<RegexpExtractionResult> {
        val matcher = pattern.matcher(text)
        val result = LinkedList<RegexpExtractionResult>()
        while (matcher.find()) {
            if (isApplicableMatchPosition(matcher.start(), matcher.end(), text)) {
                result.add(extractFromMatcher(matcher))
            }
        }
        return result
    }

    protected open fun extractFromMatcher(matcher: Matcher): RegexpExtractionResult {
        // Offsets cover the whole match even when groupIndex selects a group.
        return RegexpExtractionResult(matcher.group(groupIndex), matcher.start(), matcher.end())
    }

    protected open fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
        return true
    }
}
