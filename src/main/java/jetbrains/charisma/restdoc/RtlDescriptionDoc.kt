/*
 * Returns the fixed description text for the right-to-left flag property, and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object RtlDescriptionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Indicates whether the current system language is right-to-left."
    }
}
