/*
 * States the permissions for removing a tag as plain text, not as the HTML paragraphs used for
 * adding.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object RemoveTagPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Requires permissions: Read Issue, Update Issue"
}
