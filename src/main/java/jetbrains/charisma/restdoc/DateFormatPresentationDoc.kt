package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Supplies fixed description text for the presentation property; the builder argument is unused.
 */
object DateFormatPresentationDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) : Any {
        return "Name of the date format."
    }
}
