package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The collection of users or groups that can view the tag.
object SeeTagDoc : (GapDocStringBuilder) -> Any {
    /**
     * Returns plain text and ignores the builder; an empty array means only the owner sees it.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Users and groups that can see this tag. If the tag is visible only to its owner, this property contains an empty array."
}
