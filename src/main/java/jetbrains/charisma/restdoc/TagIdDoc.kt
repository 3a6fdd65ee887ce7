package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The ID of the tag.
object TagIdDoc : (GapDocStringBuilder) -> Any {
    /**
     * Plain text with no markup; the builder parameter is not used.
     */
    override fun invoke(doc: GapDocStringBuilder) = "The ID of the tag."
}
