/*
 * Produces the closing paragraph of the link-creation description, which points readers to the
 * link types article.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueLinksCreateDocTypesRef(private val docRef: GapMethodDocRef) : (GapDocStringBuilder) -> String {
    override fun invoke(p: GapDocStringBuilder): String {
        // The sentence is joined around the text that docRef.ref returns, then closed with a
        // period.
        return "Read more about issue link types here: " +
                docRef.ref(
                    "Issue Link Types",
                    "https://www.jetbrains.com/help/youtrack/cloud/Link-Types.html"
                ) + "."
    }
}
