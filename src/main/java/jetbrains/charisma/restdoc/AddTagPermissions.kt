/*
 * Returns the permission note for the add-tag call as two HTML paragraphs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AddTagPermissions : (GapDocStringBuilder) -> Any {
    /**
     * The builder is unused, and the text is a constant joined from two literals.
     */
    override fun invoke(builder: GapDocStringBuilder) =
        "<p>Requires permissions: Read Issue</p>" +
            "<p>The user must be either the tag owner or be a part of the user group that can use the tag.</p>"
}
