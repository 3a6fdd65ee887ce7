package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Supplies fixed description text for the id property; the builder argument is unused.
 */
object DateFormatIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The ID of the DateFormatDescriptor."
    }
}
