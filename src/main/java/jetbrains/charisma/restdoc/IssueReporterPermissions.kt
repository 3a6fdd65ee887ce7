/*
 * Supplies a fixed permission sentence as a function of the doc string builder, without reading
 * the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueReporterPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any =
            "Requires Create Issue permission for the issue reporter and Update Issue permission otherwise."
}
