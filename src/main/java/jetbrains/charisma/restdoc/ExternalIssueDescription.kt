/*
 * Returns the fixed description of the external-issue reference for the docs. The builder is not
 * used, and the text ends with a trailing space.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ExternalIssueDescription : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder): String {
        return "For an issue that was imported from another service, represents the reference to the issue in the " +
                "external system. "
    }
}
