package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The collection of users or groups that can update the tag.
object UpdateTagDoc : (GapDocStringBuilder) -> Any {
    /**
     * An empty array here means only the owner may update the tag.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Users and groups that can update this tag. If only the tag's owner can update it, this property contains an empty array."
}
