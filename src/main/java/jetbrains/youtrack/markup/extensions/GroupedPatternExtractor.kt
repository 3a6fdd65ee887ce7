package jetbrains.youtrack.markup.extensions

/**
 * Finds the parts of a text that become nodes: ascending, non-overlapping ranges.
 */
interface GroupedPatternExtractor {
    fun extract(text: String): List<RegexpExtractionResult>
}
