/*
 * Returns the fixed documentation text for the external issue's key field, and the builder
 * argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ExternalIssueKeyDoc : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder) = "Issue key in the external system."
}
