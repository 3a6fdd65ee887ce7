/*
 * Returns the fixed top-level description of the issues resource, ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueResourceDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Resource that provides access to issues."
    }
}
