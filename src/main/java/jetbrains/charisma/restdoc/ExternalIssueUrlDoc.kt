/*
 * Returns the fixed documentation text for the url field, and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ExternalIssueUrlDoc : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder) = "The URL of the external service."
}
