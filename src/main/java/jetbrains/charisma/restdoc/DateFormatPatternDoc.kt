package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Supplies fixed description text for the pattern property; the builder argument is unused.
 */
object DateFormatPatternDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) : Any {
        return "Pattern that is applied when showing date with time."
    }
}
