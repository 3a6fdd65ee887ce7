/*
 * Assembles the documentation for reading linked issues: the title, the description, then a sample
 * whose response body is loaded through the held container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueLinksGetAll(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(gapMethodDocBuilder: GapMethodDocRef) {
        gapMethodDocBuilder.title(IssueLinksGetAllTitle)
        gapMethodDocBuilder.doc(IssueLinksGetAllDoc)
        gapMethodDocBuilder.sample(IssueLinksGetAllSample(container))
    }
}
