/*
 * Yields a fixed sentence describing the issue's custom-field collection; the builder argument
 * goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldsDoc: (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The collection of custom fields that are present in the issue."
}
