/*
 * Returns the fixed documentation text that describes the name field as the external service's
 * name.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ExternalIssueNameDoc : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder) = "The name of the external service."
}
