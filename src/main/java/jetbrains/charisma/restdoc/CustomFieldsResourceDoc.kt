/*
 * Returns a constant description of the custom-fields resource, ignoring the supplied doc builder
 * entirely.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldsResourceDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "This resource lets you work with custom fields of the issue."
}
