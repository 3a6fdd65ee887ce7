/*
 * Produces the paragraph that explains where the link type ID goes in the URL and how to query the
 * available link types.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueLinksCreateDocLinkTypeRef(private val docRef: GapMethodDocRef) : (GapDocStringBuilder) -> String {
    override fun invoke(ps: GapDocStringBuilder): String {
        // The template splices in whatever docRef.ref returns for the given title and page,
        // followed by a period.
        return "Put the ID of the link type into the URL as <code>linkID</code>. " +
                "To get the list of available link types and choose the one you need, send a GET request to <code>/api/issueLinkTypes?fields=id,name</code>. " +
                "For details, see ${docRef.ref("Read a List of IssueLinkTypes", "https://www.jetbrains.com/help/youtrack/devportal/resource-api-issueLinkTypes.html")}."
    }
}
