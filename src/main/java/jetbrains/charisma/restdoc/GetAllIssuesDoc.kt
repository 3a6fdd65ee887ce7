package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Summary Get a list of issues related to a specific tag
object GetAllIssuesDoc : (GapDocStringBuilder) -> Any {
    /**
     * Short summary text; the longer HTML is in IssuesEndpointDoc.
     */
    override fun invoke(doc: GapDocStringBuilder) = "Get all issues that the specific tag is added to."
}
