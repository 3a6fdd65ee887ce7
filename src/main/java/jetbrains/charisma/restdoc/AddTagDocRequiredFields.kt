/*
 * Supplies the required-field note for the add-tag request as an HTML fragment.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AddTagDocRequiredFields : (GapDocStringBuilder) -> Any {
    /**
     * The builder is ignored, and every call returns the same text.
     */
    override fun invoke(builder: GapDocStringBuilder) =
        "Required fields: <code>id</code> - the database ID of the tag."
}
