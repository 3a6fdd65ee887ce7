package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The collection of issues that are related to the tag.
object TagIssuesDoc : (GapDocStringBuilder) -> Any {
    /**
     * The returned string, not the header comment, is the description text.
     */
    override fun invoke(doc: GapDocStringBuilder) = "The collection of issues that this tag is added to."
}
