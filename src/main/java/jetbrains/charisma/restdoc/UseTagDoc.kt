package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The collection of users or groups that can use the tag.
object UseTagDoc : (GapDocStringBuilder) -> Any {
    /**
     * Use rights cover only issues the user can already view and update; an empty array means
     * owner only.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Users and groups that can use this tag. These users can add the tag to or remove the tag from the issues that they also have permission to view and update. If the tag can be used only by its owner, this property contains an empty array."
}
