/*
 * Returns the fixed documentation text for the external issue's id field.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ExternalIssueIdDoc : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder) = "The ID of the external issue."
}
