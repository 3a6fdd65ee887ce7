/*
 * Builds the query parameter help by appending a link made by queryParameter.ref to a fixed
 * sentence; the link format is whatever ref produces, and the doc argument goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal class IssueQueryParameterDoc(private val queryParameter: GapMethodQueryParameter) : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Issue search query. Read more about the search syntax here: " + queryParameter.ref("Search Query Reference", "https://www.jetbrains.com/help/youtrack/cloud/?Search-and-Command-Attributes")
    }
}
