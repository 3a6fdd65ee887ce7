/*
 * Renders the link-creation description by appending paragraphs and one list to the given builder,
 * in call order.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

class IssueLinksCreateDoc(private val docRef: GapMethodDocRef) : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(IssueLinksCreateDocIntro)
        doc.p(IssueLinksCreateDocRequiredFields)
        doc.p(IssueLinksCreateDocLinkTypeRef(docRef))
        doc.p(IssueLinksCreateDocDirectionIntro)
        // The list sits between the direction intro and the undirected case, so moving these calls
        // reorders the rendered text.
        doc.list(listItemsCreator = IssueLinksCreateDocDirectionList)
        doc.p(IssueLinksCreateDocNoDirection)
        doc.p(IssueLinksCreateDocTypesRef(docRef))
    }
}
