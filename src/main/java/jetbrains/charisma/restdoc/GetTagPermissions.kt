/*
 * Returns the access rule for reading a tag: the user must own the tag or belong to a group it is
 * shared with.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GetTagPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "The user must be either the tag owner or be a part of the user group the tag is shared with."
}
