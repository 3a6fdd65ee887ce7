/*
 * Returns fixed text describing the project-owner property and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LeaderDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(docBuilder: GapDocStringBuilder) = "The user who is set as the project owner."
}
